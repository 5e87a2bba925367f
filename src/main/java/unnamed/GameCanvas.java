package unnamed;

import com.fuel_studios.util.Midlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Frame, keys, soft-key labels, dialogs, resources and saved slots under the game's canvas. The
 * game thread draws each frame through throttle and reads the keys once a frame through poll.
 */
public abstract class GameCanvas extends Screen
{
    /**
     * Frame period: 25 frames a second.
     */
    private static final int FRAME_MS = 40;

    public static Midlet midlet;
    public static Display display;
    public static final Input input = new Input();
    public static final SoftKeys softKeys = new SoftKeys();
    public static final SoundPlayer sound = new SoundPlayer();
    public static final FontManager fonts = new FontManager();

    /**
     * Locks that loops wait on, each with its flag, set by signal.
     */
    public static boolean pending;
    public static final Object loadLock = new Object();
    public static final boolean[] loadFlag = new boolean[1];
    public static final Object soundLock = new Object();
    public static final boolean[] soundFlag = new boolean[1];

    /**
     * The visible area and its centre.
     */
    protected static int viewWidth;
    protected static int viewHeight;
    protected static int originX;
    protected static int originY;

    /**
     * What paint draws; dirty asks for a clear in backgroundColor before the next frame; stopped
     * ends every loop.
     */
    public int phase;
    public boolean dirty;
    public int backgroundColor;
    public boolean stopped;

    private String storeName;
    private String dialogTitle = "";
    private String dialogText = "";

    protected GameCanvas()
    {
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        originX = screenWidth / 2;
        originY = screenHeight / 2;
    }

    public abstract void readState(int slot, boolean flag, DataInputStream in);

    public abstract byte[] writeState(int slot);

    public abstract void clearSavedFlag();

    /**
     * Names the record store that holds the slots.
     */
    public final void setName(String name)
    {
        storeName = name;
    }

    /**
     * Draws one frame, the soft-key labels over it, and waits out the rest of the frame period
     * counted from frameStart (no wait for 0).
     */
    public final void throttle(long frameStart)
    {
        Graphics g = getGraphics();
        if (dirty)
        {
            dirty = false;
            g.setColor(backgroundColor);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        paint(g);
        softKeys.draw(g);
        flushGraphics();
        long rest = frameStart + FRAME_MS - System.currentTimeMillis();
        if (frameStart > 0 && rest > 0)
        {
            try
            {
                Thread.sleep(rest);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public static void waitFor(Object lock, boolean[] flag, int ms)
    {
        synchronized (lock)
        {
            try
            {
                if (!flag[0])
                {
                    lock.wait(ms);
                }
            }
            catch (InterruptedException e)
            {
            }
            flag[0] = false;
        }
    }

    public static void signal(Object lock, boolean[] flag)
    {
        synchronized (lock)
        {
            flag[0] = true;
            lock.notifyAll();
        }
    }

    public static Image loadImage(String path) throws IOException
    {
        return Image.createImage(path);
    }

    /**
     * The bytes of a resource, at most maxBytes of them.
     */
    public static byte[] readResource(String path, int maxBytes) throws IOException
    {
        InputStream in = GameCanvas.class.getResourceAsStream(path);
        if (in == null)
        {
            throw new IOException(path);
        }
        byte[] buffer = new byte[maxBytes];
        int length = 0;
        int n;
        while (length < maxBytes && (n = in.read(buffer, length, maxBytes - length)) > 0)
        {
            length += n;
        }
        in.close();
        byte[] data = new byte[length];
        System.arraycopy(buffer, 0, data, 0, length);
        return data;
    }

    /**
     * Shows title and text (phase 1) until a labelled soft key or fire is pressed, or, with no
     * label and time above 0, for time tenths of a second. The phase it found comes back.
     */
    public final void showDialog(String title, String text, boolean flag, String leftLabel, String rightLabel, int time, String fontName)
    {
        int oldPhase = phase;
        long end = System.currentTimeMillis() + time * 100L;
        dialogTitle = title;
        dialogText = text;
        phase = 1;
        dirty = true;
        softKeys.clear();
        softKeys.setLabels(leftLabel, rightLabel);
        input.clearKeys(3);
        while (!stopped)
        {
            long frameStart = System.currentTimeMillis();
            input.poll();
            if (leftLabel != null && (input.fire.pressed() != 0 || input.leftSoftKey.pressed() != 0))
            {
                break;
            }
            if (rightLabel != null && input.rightSoftKey.pressed() != 0)
            {
                break;
            }
            if (leftLabel == null && rightLabel == null && time > 0 && frameStart >= end)
            {
                break;
            }
            throttle(frameStart);
        }
        softKeys.clear();
        phase = oldPhase;
        dirty = true;
    }

    /**
     * Paints the dialog: the title, then the text split at '\n' and wrapped to the screen width.
     */
    public final void drawTitle(Graphics g, String fontName)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        FontManager.selectFont(fontName);
        int lineHeight = FontManager.getFontHeight();
        fonts.drawString(g, dialogTitle, screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
        char[] chars = dialogText.toCharArray();
        int y = 2 + lineHeight;
        int start = 0;
        while (start < chars.length)
        {
            int end = start;
            int lastSpace = -1;
            while (end < chars.length && chars[end] != '\n' && FontManager.charsWidth2(chars, start, end - start + 1) <= screenWidth - 4)
            {
                if (chars[end] == ' ')
                {
                    lastSpace = end;
                }
                end++;
            }
            // A line too long breaks at its last space, or inside a word that has none.
            if (end < chars.length && chars[end] != '\n')
            {
                end = lastSpace > start ? lastSpace : Math.max(end, start + 1);
            }
            fonts.drawString(g, new String(chars, start, end - start), 2, y, Graphics.LEFT | Graphics.TOP);
            y += lineHeight;
            start = end < chars.length && (chars[end] == '\n' || chars[end] == ' ') ? end + 1 : end;
        }
    }

    /**
     * Slot n is record n + 1 of the named store.
     */
    public final void saveSlot(int slot)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            byte[] data = writeState(slot);
            while (store.getNextRecordID() <= slot + 1)
            {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(slot + 1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            System.out.println("save err " + slot);
        }
    }

    /**
     * Reads nothing while the store or the slot's record is not there yet. A record that fails to
     * read clears the saved flag, so that fresh saved data is written.
     */
    public final void loadSlot(int slot, boolean flag)
    {
        byte[] data;
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            try
            {
                data = store.getRecord(slot + 1);
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException e)
        {
            return;
        }
        if (data == null || data.length == 0)
        {
            return;
        }
        try
        {
            readState(slot, flag, new DataInputStream(new ByteArrayInputStream(data)));
        }
        catch (Exception e)
        {
            clearSavedFlag();
        }
    }

    protected void showNotify()
    {
        paused = false;
    }

    protected void hideNotify()
    {
        paused = true;
    }

    protected void keyPressed(int keyCode)
    {
        Key key = input.keyFor(this, keyCode);
        if (key != null)
        {
            key.press();
        }
    }

    protected void keyReleased(int keyCode)
    {
        Key key = input.keyFor(this, keyCode);
        if (key != null)
        {
            key.held = false;
        }
    }

    /**
     * One key: presses counted since the last poll, and whether it is down.
     */
    public static final class Key
    {
        private int count;
        private int presses;
        private volatile boolean held;

        synchronized void press()
        {
            count++;
            held = true;
        }

        public int pressed()
        {
            return presses;
        }

        public boolean isHeld()
        {
            return held;
        }

        synchronized void poll()
        {
            presses = count;
            count = 0;
        }

        synchronized void clear(int what)
        {
            if ((what & 1) != 0)
            {
                count = presses = 0;
            }
            if ((what & 2) != 0)
            {
                held = false;
            }
        }
    }

    /**
     * The keys the game reads, fed from the canvas's key events.
     */
    public static final class Input
    {
        public final Key fire = new Key();
        public final Key leftSoftKey = new Key();
        public final Key rightSoftKey = new Key();
        public final Key up = new Key();
        public final Key down = new Key();
        public final Key left = new Key();
        public final Key right = new Key();
        public final Key[] numberKeys = new Key[10];
        /**
         * In key-code order: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft, -7 right
         * soft.
         */
        private final Key[] all = {up, down, left, right, fire, leftSoftKey, rightSoftKey};

        Input()
        {
            for (int i = 0; i < 10; i++)
            {
                numberKeys[i] = new Key();
            }
        }

        /**
         * Takes the presses since the last poll; called once a frame.
         */
        public void poll()
        {
            for (int i = 0; i < all.length; i++)
            {
                all[i].poll();
            }
            for (int i = 0; i < 10; i++)
            {
                numberKeys[i].poll();
            }
        }

        /**
         * Bit 1 forgets the presses, bit 2 the held state.
         */
        public void clearKeys(int what)
        {
            for (int i = 0; i < all.length; i++)
            {
                all[i].clear(what);
            }
            for (int i = 0; i < 10; i++)
            {
                numberKeys[i].clear(what);
            }
        }

        Key keyFor(Canvas canvas, int keyCode)
        {
            if (keyCode >= '0' && keyCode <= '9')
            {
                return numberKeys[keyCode - '0'];
            }
            if (keyCode < 0 && keyCode >= -all.length)
            {
                return all[-keyCode - 1];
            }
            switch (canvas.getGameAction(keyCode))
            {
            case Canvas.UP:
                return up;
            case Canvas.DOWN:
                return down;
            case Canvas.LEFT:
                return left;
            case Canvas.RIGHT:
                return right;
            case Canvas.FIRE:
                return fire;
            }
            return null;
        }
    }

    /**
     * Soft-key labels, drawn at the bottom corners of every frame while set.
     */
    public static final class SoftKeys
    {
        private Canvas canvas;
        private String left;
        private String right;

        public void attach(Canvas canvas)
        {
            this.canvas = canvas;
        }

        public void clear()
        {
            left = right = null;
        }

        public void setLabels(String left, String right)
        {
            this.left = left;
            this.right = right;
        }

        void draw(Graphics g)
        {
            if (canvas == null)
            {
                return;
            }
            g.setColor(0xffffff);
            g.setFont(Font.getDefaultFont());
            if (left != null)
            {
                g.drawString(left, 2, canvas.getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (right != null)
            {
                g.drawString(right, canvas.getWidth() - 2, canvas.getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }
}
