/*
 * Walks the player right, opens the pause list with the right soft key, and goes through its
 * entries. RESUME returns to the same game, the help entry shows help and comes back to the list,
 * and the exit entry asks and, on yes, returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: the pause list during play. */
public class PauseTest {

    /**
     * screenState 3 is the pause list and 1 the running game.
     */
    static int state(Game game) {
        return game.<Integer>get(GameMenu.class, "screenState");
    }

    @Test
    public void pauseListResumesShowsHelpAndExitsToTheMenu() {
        Game game = Game.atMainMenu(false).play(0);
        // Walking first gives playerX a value that resuming must keep.
        game.hold(Game.RIGHT, 200);
        int x = Game.<Integer>read(null, GameScene.class, "playerX");
        game.press(Game.RIGHT_SOFT);
        game.waitFor("the pause list", () -> state(game) == 3);
        assertEquals("RESUME", game.<String[]>get(GameMenu.class, "pauseLabels")[0]);
        game.press(Game.FIRE);
        game.waitFor("the same game", () -> state(game) == 1);
        assertEquals(x, (int) Game.<Integer>read(null, GameScene.class, "playerX"));

        game.press(Game.RIGHT_SOFT);
        game.waitFor("the pause list", () -> state(game) == 3);
        // One DOWN from RESUME selects the help entry.
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        game.waitFor("the help dialog", () -> game.menu.phase == 1);
        assertTrue(game.<String>get(GameCanvas.class, "dialogText").startsWith("HOW TO PLAY"));
        game.press(Game.FIRE);
        game.waitFor("the list again", () -> game.menu.phase == 4 && game.<Integer>get(GameMenu.class, "subState") == 0);

        game.press(Game.DOWN);
        game.press(Game.FIRE);
        game.waitFor("the exit question", () -> game.<Integer>get(GameMenu.class, "subState") == 3);
        // The left soft key answers yes.
        game.press(Game.LEFT_SOFT);
        game.waitFor("the main menu", () -> game.menu.phase == 3);
    }
}
