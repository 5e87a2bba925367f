/*
 * Plays level 0 and puts a blank canvas in front of the game's. Checks that the game pauses into
 * the pause list (screenState 3, Screen.paused). princessX, read as a sign of movement, must not
 * change while the game is hidden or after the game canvas returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Job 10: hiding the canvas during play opens the pause list, and nothing moves meanwhile. */
public class HideTest {

    static int princessX() {
        return Game.<Integer>read(null, GameScene.class, "princessX");
    }

    @Test
    public void hidingDuringPlayOpensTheListAndNothingMoves() {
        Game game = Game.atMainMenu(false).play(0);
        // An empty canvas, only to take the display from the game.
        Canvas other = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        GameCanvas.display.setCurrent(other);
        game.waitFor("the list", () -> PauseTest.state(game) == 3 && Screen.paused);
        int princess = princessX();
        Game.sleep(500);
        assertEquals("nothing moves while hidden", princess, princessX());
        GameCanvas.display.setCurrent(game.menu);
        game.waitFor("the canvas back", () -> !Screen.paused);
        assertEquals("the same list is open", 3, PauseTest.state(game));
        assertEquals(princess, princessX());
    }
}
