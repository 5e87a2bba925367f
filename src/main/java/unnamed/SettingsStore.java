package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The game's fixed settings: font definitions and sheets, sounds, and the stored setting of slot 0.
 */
public final class SettingsStore
{
    /**
     * Columns: kind (0 system font, 8 recoloured sheet), face, style, size, gap between glyphs,
     * space width, first char, last char, glyph height, cell width. Definition 0 is the system
     * font; 1, 2 and 3 the 9, 12 and 15 pixel sheets, of 16 x 6 cells each.
     */
    public static final int[][] fontDefinitions = {
        {0, Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL, 0, 0, 0, 0, 0, 0},
        {8, 0, 0, 0, 1, 4, 32, 127, 9, 6},
        {8, 0, 0, 0, 1, 5, 32, 127, 12, 8},
        {8, 0, 0, 0, 1, 6, 32, 127, 15, 10}
    };

    /**
     * Sounds 0 to 5: jingle, barrel explodes, power-up explodes, hammer thrown, power-up taken,
     * barrel reaches the princess.
     */
    public static final String[] soundFiles = {
        "/snd/jingle.wav", "/snd/barrel.wav", "/snd/powerup.wav", "/snd/hammer.wav", "/snd/pickup.wav", "/snd/princess.wav"
    };

    /**
     * Rows: loop count, priority (smaller wins), delay in ms that a waiting sound stays queued (0
     * drops it).
     */
    public static final int[][] soundParams = {
        {1, 0, 0},
        {1, 3, 300},
        {1, 2, 500},
        {1, 4, 0},
        {1, 2, 500},
        {1, 1, 1000}
    };

    private static boolean setting;

    public static void storeSetting(boolean value)
    {
        setting = value;
    }

    public static boolean loadSetting()
    {
        return setting;
    }

    /**
     * Reads the definition's sheet; every character from first to last has its own cell, one cell
     * wide.
     */
    public static void loadFontData(int def, byte[][] fontData, int[][] charIndex, int[][] glyphWidths) throws IOException
    {
        int[] definition = fontDefinitions[def];
        fontData[def] = GameCanvas.readResource("/font/font" + def + ".png", 0x10000);
        charIndex[def] = new int[definition[7] - definition[6] + 1];
        glyphWidths[def] = new int[charIndex[def].length];
        for (int i = 0; i < charIndex[def].length; i++)
        {
            charIndex[def][i] = i;
            glyphWidths[def][i] = definition[9];
        }
    }

    /**
     * The sheet with every opaque pixel in colour, its alpha kept; null if it can't be read.
     */
    public static Image createSpecialFontImage(int def, byte[] data, int colour, int style)
    {
        try
        {
            Image sheet = Image.createImage(data, 0, data.length);
            int[] argb = new int[sheet.getWidth() * sheet.getHeight()];
            sheet.getRGB(argb, 0, sheet.getWidth(), 0, 0, sheet.getWidth(), sheet.getHeight());
            for (int i = 0; i < argb.length; i++)
            {
                if ((argb[i] & 0xff000000) != 0)
                {
                    argb[i] = argb[i] & 0xff000000 | colour & 0xffffff;
                }
            }
            return Image.createRGBImage(argb, sheet.getWidth(), sheet.getHeight(), true);
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }
}
