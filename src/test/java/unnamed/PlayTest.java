/*
 * Runs one game in normal mode from the main menu: the splash, the level banner, walking and a
 * hammer throw. It then forces the game's end by writing GameScene fields. Returning to the main
 * menu must save slot 1 to record 2 of the kong store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 7: the splash, the level banner, walking and throwing, and the game's end. */
public class PlayTest {

    static int x() {
        return Game.<Integer>read(null, GameScene.class, "playerX");
    }

    @Test
    public void playWalksThrowsAndEndsAtNoLivesForTheMainMenu() throws Exception {
        Game game = Game.atMainMenu(false);
        // FIRE on the first entry, PLAY.
        game.press(Game.FIRE);
        game.waitFor("the splash", () -> game.menu.phase == 4);
        game.waitFor("the game", () -> game.<Integer>get(GameScene.class, "startPhase") == 1);
        // startTime marks the splash; startPhase 1 should follow about three seconds later.
        long splash = System.currentTimeMillis() - game.<Long>get(GameScene.class, "startTime");
        assertTrue("the splash shows three seconds: " + splash, splash > 2900 && splash < 4000);
        assertEquals("the level banner", 1, (int) game.<Integer>get(GameScene.class, "messageType"));
        assertFalse(GameScene.hardMode);
        assertEquals(5, (int) game.<Integer>get(GameScene.class, "barrelLimit"));
        game.waitFor("the banner to end", () -> !game.<Boolean>get(GameScene.class, "showMessage"));

        int start = x();
        game.hold(Game.RIGHT, 300);
        int right = x();
        assertTrue("right walks right: " + start + " to " + right, right > start);
        game.hold(Game.LEFT, 300);
        assertTrue("left walks left", x() < right);
        game.press(Game.FIRE);
        game.waitFor("a hammer in flight", () -> game.<Integer>get(GameScene.class, "hammerState") == 1);

        // A marker in savedData row 2, element 7, to find in the saved record.
        game.<int[][]>get(GameMenu.class, "savedData")[2][7] = 99;
        // No lives, with message 2 (the game-over message) about to run out, ends the game.
        Game.write(null, GameScene.class, "lives", 0);
        Game.write(null, GameScene.class, "messageType", 2);
        Game.write(null, GameScene.class, "messageTimer", 5);
        Game.write(null, GameScene.class, "showMessage", true);
        game.waitFor("the main menu", () -> game.menu.phase == 3);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("kong", false).getRecord(2)));
        // One flag byte, then rows of 2000 ints, so row 2 element 7 starts at byte 1 + 4 × 4007 =
        // 16029.
        in.skipBytes(1 + 4 * (2 * 2000 + 7));
        assertEquals("slot 1 is saved", 99, in.readInt());
    }
}
