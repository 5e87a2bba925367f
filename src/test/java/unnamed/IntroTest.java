/*
 * Starts the MIDlet and walks the intro by key presses, reading GameMenu's phase and introStage to
 * know where it is: language choice, sound prompt, logo, title, then the main menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 2 and 3: the language, then the sound prompt, the logo and the title. */
public class IntroTest {

    @Test
    public void languageStepsWithWrapThenSoundPromptTurnsSoundOnAndLeadsToTheMenuInThatLanguage() {
        Game game = Game.start();
        game.waitFor("the language screen", () -> game.menu.phase == 2);
        int[] seen = new int[4];
        // From language 0 the keys step by two with wrap: UP gives 4 then 2, DOWN gives 4 then 0.
        int[] keys = {Game.UP, Game.UP, Game.DOWN, Game.DOWN};
        for (int i = 0; i < keys.length; i++) {
            game.press(keys[i]);
            seen[i] = GameMenu.language;
        }
        assertArrayEquals(new int[] {4, 2, 4, 0}, seen);
        // Two UPs from 0 land on 2, which FIRE picks.
        game.press(Game.UP);
        game.press(Game.UP);
        game.press(Game.FIRE);

        game.waitFor("the sound prompt", () -> game.<Integer>get(GameMenu.class, "introStage") == 1);
        assertEquals(2, GameMenu.language);
        // The left soft key answers yes, so sound goes on and sound 0 starts.
        game.press(Game.LEFT_SOFT);
        assertTrue(game.<Boolean>get(GameMenu.class, "soundOn"));
        assertEquals("sound 0 plays", 0, (int) Game.read(GameCanvas.sound, SoundPlayer.class, "currentIndex"));

        game.waitFor("the logo", () -> game.<Integer>get(GameMenu.class, "introStage") == 2);
        long logo = System.currentTimeMillis();
        game.waitFor("the title", () -> game.<Integer>get(GameMenu.class, "introStage") == 3);
        game.waitFor("the main menu", () -> game.menu.phase == 3);
        // Measured from the logo to the main menu: two three-second screens, with room in the
        // bounds for polling.
        long shown = System.currentTimeMillis() - logo;
        assertTrue("logo and title show three seconds each: " + shown, shown > 5500 && shown < 8000);
        // Language 2 shows the first menu label as JUEGO.
        assertEquals("JUEGO", game.<String[]>get(GameMenu.class, "menuLabels")[0]);
    }
}
