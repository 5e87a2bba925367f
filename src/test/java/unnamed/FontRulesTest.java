/*
 * Checks font loading, width and clipping rules directly on FontManager after the game thread has
 * stopped. Tests that swap the definitions put the game's own back and reload wht9, the font that
 * the width and clip tests select.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules FontManager's labels rest on, on the game's own fonts once the game has stopped. */
public class FontRulesTest {
    @BeforeClass
    public static void loadTheFontsAndStopTheGame() {
        Game.loadedAndStopped();
    }

    @Test
    public void aFontThatFailsToLoadLeavesItsSlotFree() {
        // Definition 4 copies definition 1's values, but it has no sheet, so its load fails.
        int[][] definitions = new int[5][];
        System.arraycopy(SettingsStore.fontDefinitions, 0, definitions, 0, 4);
        definitions[4] = new int[] {8, 0, 0, 0, 1, 4, 32, 127, 9, 6};
        FontManager.setFontDefinitions(definitions, 16);
        assertFalse("definition 4 has no sheet", GameCanvas.fonts.loadFont("none", 4, 0xffffff, 0));
        assertTrue(GameCanvas.fonts.loadFont("green", 1, 0x00ff00, 0));
        // The failed load left name slot 0 free for the next font.
        assertEquals("green", Game.<String[]>read(null, FontManager.class, "fontNames")[0]);
        FontManager.setFontDefinitions(SettingsStore.fontDefinitions, 16);
    }

    @Test
    public void rawGlyphDataMakesAColumnOfCellsOfTheDefinitionsWidth() {
        // clone copies only the outer array, so replacing row 1 leaves SettingsStore's own row
        // intact.
        int[][] definitions = SettingsStore.fontDefinitions.clone();
        definitions[1] = new int[] {2, 0, 0, 0, 1, 4, 32, 127, 9, 6};
        FontManager.setFontDefinitions(definitions, 16);
        assertTrue(GameCanvas.fonts.loadFont("raw", 1, 0xffffff, 0));
        // Kind 2 is expected to give a single column of cells, 6 pixels wide, as the definition's
        // last column says.
        assertEquals(6, Game.<Image[]>read(null, FontManager.class, "images")[0].getWidth());
        FontManager.setFontDefinitions(SettingsStore.fontDefinitions, 16);
        GameCanvas.fonts.loadFont("wht9", 1, 0xffffff, 0);
    }

    @Test
    public void aCharacterOutsideTheSheetAddsNoWidth() {
        FontManager.selectFont("wht9");
        // A is 6 pixels plus the gap of 1; the accented character lies beyond last char 127 and
        // adds 0.
        assertEquals(7, FontManager.charsWidth2("A\u00c1".toCharArray(), 0, 2));
        // A space adds the definition's space width of 4.
        assertEquals(4 + 7, FontManager.charsWidth2(" A".toCharArray(), 0, 2));
    }

    @Test
    public void aClipEndsTheStringAndIsRestored() {
        Image image = Image.createImage(60, 12);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 60, 12);
        g.setClip(0, 0, 30, 12);
        FontManager.selectFont("wht9");
        GameCanvas.fonts.drawString(g, "AAAAAAAA", 0, 0, Graphics.LEFT | Graphics.TOP);
        // Eight glyphs would span 56 pixels; the clip of 30 must still be in place afterwards.
        assertArrayEquals(new int[] {0, 0, 30, 12}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
        int[] row = new int[60];
        image.getRGB(row, 0, 60, 0, 4, 60, 1);
        // Glyphs of 6 pixels every 7; the fifth starts at 28 and is cut at the clip.
        int[] expected = new int[60];
        for (int x = 0; x < 30; x++) {
            expected[x] = x % 7 < 6 ? 0xffffff : 0;
        }
        for (int x = 0; x < 60; x++) {
            // Drops alpha so that only the colour is compared.
            row[x] &= 0xffffff;
        }
        assertArrayEquals(expected, row);
    }
}
