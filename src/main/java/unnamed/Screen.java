package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas with the screen facts and drawing helpers the game shares statically.
 */
public abstract class Screen extends javax.microedition.lcdui.game.GameCanvas
{
    /**
     * Canvas size, read by the scene (width, height) and the fonts' clip test (screenWidth,
     * screenHeight).
     */
    public static int width;
    public static int height;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * True while the canvas is hidden; nothing plays meanwhile.
     */
    public static boolean paused;
    private static Random random = new Random();
    private static Screen current;

    protected Screen()
    {
        super(false);
        setFullScreenMode(true);
        width = screenWidth = getWidth();
        height = screenHeight = getHeight();
        current = this;
    }

    /**
     * A number from 0 to n - 1.
     */
    public static int random(int n)
    {
        return (random.nextInt() & 0x7fffffff) % n;
    }

    public static void refreshScreen()
    {
        if (current != null)
        {
            current.repaint();
        }
    }

    /**
     * Draws cell frame of a sheet of rect[2] columns and rect[3] rows at x, y.
     */
    public static void drawGlyph(Graphics g, Image image, int x, int y, int anchor, int frame, int transform, int[] rect)
    {
        int cellWidth = image.getWidth() / rect[2];
        int cellHeight = image.getHeight() / rect[3];
        g.drawRegion(image, frame % rect[2] * cellWidth, frame / rect[2] * cellHeight, cellWidth, cellHeight, transform, x, y, anchor);
    }

    /**
     * Builds an image from ARGB bytes, four a pixel, in rows of the width the header holds (bytes
     * 1 to 3).
     */
    public static Image createImageFromData(Object source, int offset, byte[] data, byte[] header)
    {
        int imageWidth = (header[1] & 0xff) << 16 | (header[2] & 0xff) << 8 | header[3] & 0xff;
        int[] argb = new int[data.length / 4];
        for (int i = 0; i < argb.length; i++)
        {
            argb[i] = data[4 * i] << 24 | (data[4 * i + 1] & 0xff) << 16 | (data[4 * i + 2] & 0xff) << 8 | data[4 * i + 3] & 0xff;
        }
        return Image.createRGBImage(argb, imageWidth, argb.length / imageWidth, true);
    }
}
