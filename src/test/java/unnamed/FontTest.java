package unnamed;

import org.junit.Test;

/** Job 13: labels in their fonts: colour from the font's load, width from its glyphs. */
public class FontTest {

    /** The first and last x on row y whose pixel has the colour, or {-1, -1}. */
    static int[] span(Game game, int y, int colour) {
        int[] frame = game.frame();
        int[] span = {-1, -1};
        for (int x = 0; x < 240; x++) {
            if ((frame[y * 240 + x] & 0xffffff) == colour) {
                span[0] = span[0] < 0 ? x : span[0];
                span[1] = x;
            }
        }
        return span;
    }

    static void waitForSpan(Game game, String what, int y, int colour, int first, int last) {
        game.waitFor(what, () -> {
            int[] span = span(game, y, colour);
            return span[0] == first && span[1] == last;
        });
    }

    @Test
    public void labelsAreDrawnInTheirFontsColoursAndCentred() {
        Game game = Game.atMainMenu(false);
        // "PLAY" in wht15 on the bar at y 132: four 10-pixel glyphs 1 pixel apart, centred on 120.
        waitForSpan(game, "PLAY in white", 132, 0xffffff, 98, 140);
        game.press(Game.UP);
        game.press(Game.FIRE);
        // "ARE YOU SURE?" in yel9 from y 160: 11 glyphs of 6 + 1 and two spaces of 4, centred.
        waitForSpan(game, "the question in yellow", 163, 0xffff00, 78, 161);
        game.press(Game.RIGHT_SOFT);
        game.press(Game.DOWN);
        game.play(0);
        // "SCORE 0" from x 2 and "LIVES 3" right-aligned at x 234, in wht9; the gap after the last glyph counts.
        waitForSpan(game, "score and lives in white", 5, 0xffffff, 2, 232);
    }
}
