/*
 * Starts the second menu entry, then checks the hard flag, the barrel numbers of its difficulty
 * row, and that a barrel appears on floor 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: EXTREME plays the same game on the hardest difficulty row. */
public class ExtremeTest {

    @Test
    public void extremePlaysOnTheHardestRow() {
        // play(1) presses DOWN once before FIRE.
        Game game = Game.atMainMenu(false).play(1);
        assertTrue(GameScene.hardMode);
        assertEquals(100, (int) game.<Integer>get(GameScene.class, "barrelLimit"));
        assertEquals(25, (int) game.<Integer>get(GameScene.class, "barrelInterval"));
        assertEquals(7, (int) game.<Integer>get(GameScene.class, "barrelSpeed"));
        game.waitFor("a barrel on floor 0", () -> game.<int[][]>get(GameScene.class, "barrels")[0][0] != -1);
    }
}
