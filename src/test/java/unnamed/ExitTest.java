/*
 * Runs the game on the file-backed store, changes a saved value and the stored setting, then exits
 * through the menu. It checks that the exit notice lasts about a second and that the game stops. A
 * second start must then bring both values back from the store, since the test resets them in
 * memory in between.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Jobs 6 and 12: EXIT saves, says so and ends the MIDlet; the next start reads both slots back. */
public class ExitTest {

    /**
     * Deletes the children first, since a directory must be empty to be deleted; listFiles gives
     * null for a plain or missing file, which ends the recursion.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    @Test
    public void exitSavesBothSlotsAndTheNextStartReadsThemBack() {
        // Starts with no files left there by an earlier run.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        Game game = Game.start("file");
        game.waitFor("the language screen", () -> game.menu.phase == 2);
        game.press(Game.FIRE);
        game.waitFor("the sound prompt", () -> game.<Integer>get(GameMenu.class, "introStage") == 1);
        // Left soft at the sound prompt turns sound on, as atMainMenu(true) does; soundOn is
        // checked on the next start.
        game.press(Game.LEFT_SOFT);
        game.waitFor("the main menu", () -> game.menu.phase == 3);
        game.<int[][]>get(GameMenu.class, "savedData")[1][5] = 1234;
        SettingsStore.storeSetting(true);

        game.press(Game.UP);
        game.press(Game.FIRE);
        game.waitFor("the exit question", () -> game.<Integer>get(GameMenu.class, "screenMode") == 3);
        game.display().keyPressed(Game.LEFT_SOFT);
        game.display().keyReleased(Game.LEFT_SOFT);
        game.waitFor("the exit notice", () -> game.menu.phase == 1);
        long shown = System.currentTimeMillis();
        assertEquals("Exiting", game.get(GameCanvas.class, "dialogTitle"));
        game.waitFor("the MIDlet destroyed", () -> Game.<Boolean>read(game.midlet, MIDlet.class, "destroyed"));
        shown = System.currentTimeMillis() - shown;
        assertTrue("the notice shows about a second: " + shown, shown > 700 && shown < 2500);
        assertTrue(game.menu.stopped);

        // Reset in memory so that the values checked below can only come from the store.
        game.<int[][]>get(GameMenu.class, "savedData")[1][5] = 0;
        Game.write(null, GameMenu.class, "soundOn", false);
        SettingsStore.storeSetting(false);
        Game next = Game.start("file");
        next.waitFor("the language screen", () -> next.menu.phase == 2);
        assertEquals(1234, next.<int[][]>get(GameMenu.class, "savedData")[1][5]);
        assertTrue("the sound flag is read back", next.<Boolean>get(GameMenu.class, "soundOn"));
        assertTrue("the stored setting is read back", SettingsStore.loadSetting());
    }
}
