/*
 * Reaches the main menu with sound declined, then checks the menu's wrapping selection and
 * highlight. The help dialog is compared against the help text resource. NO at the exit question
 * must leave the menu running.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Jobs 4 and 5, and NO at the exit question: the main menu, its help and its way back. */
public class MainMenuTest {

    @Test
    public void menuWrapsShowsHelpUntilOkAndExitNoGoesBack() throws Exception {
        Game game = Game.atMainMenu(false);
        assertFalse("NO leaves sound off", game.<Boolean>get(GameMenu.class, "soundOn"));
        assertArrayEquals(new String[] {"PLAY", "EXTREME", "HELP", "EXIT"},
            java.util.Arrays.copyOf(game.<String[]>get(GameMenu.class, "menuLabels"), 4));
        int[] seen = new int[3];
        // From 0, UP wraps to 3 (EXIT), DOWN wraps back to 0, and UP goes to 3 again.
        int[] keys = {Game.UP, Game.DOWN, Game.UP};
        for (int i = 0; i < keys.length; i++) {
            game.press(keys[i]);
            seen[i] = game.<Integer>get(GameMenu.class, "menuSelection");
        }
        assertArrayEquals(new int[] {3, 0, 3}, seen);
        // Bars are 27 apart from y 132: bar 3 at y 213 takes the highlight colour while bar 0
        // stays grey.
        game.waitFor("the selected bar highlighted", () -> game.pixel(40, 132 + 3 * 27) == 0xa000a0 && game.pixel(40, 132) == 0x606060);

        // UP from 3 selects 2, HELP.
        game.press(Game.UP);
        game.press(Game.FIRE);
        game.waitFor("the help dialog", () -> game.menu.phase == 1);
        // The dialog must show the resource exactly as read, up to 1600 bytes.
        String text = new String(GameCanvas.readResource("/txt/game1.txt", 1600));
        assertEquals(text, game.get(GameCanvas.class, "dialogText"));
        game.press(Game.FIRE);
        game.waitFor("the menu again", () -> game.menu.phase == 3 && game.<Integer>get(GameMenu.class, "screenMode") == 0);

        // DOWN from HELP selects EXIT; the right soft key then answers NO.
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        game.waitFor("the exit question", () -> game.<Integer>get(GameMenu.class, "screenMode") == 3);
        game.press(Game.RIGHT_SOFT);
        game.waitFor("the menu again", () -> game.<Integer>get(GameMenu.class, "screenMode") == 0);
        assertFalse(game.menu.stopped);
    }
}
