package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless mode and drives it as a player would. */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final MIDlet midlet;
    final GameMenu menu;

    private Game(MIDlet midlet, GameMenu menu) {
        this.midlet = midlet;
        this.menu = menu;
    }

    /** Starts the MIDlet at 240x320; rms is "memory" or "file". */
    static Game start(String rms) {
        Display before = GameCanvas.display;
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--resizableDevice", "240", "320",
            "com.fuel_studios.util.Midlet"});
        // The game asks for the Display first: a second caller racing it would make another one.
        waitFor("the canvas", () -> GameCanvas.display != before && GameCanvas.display.getCurrent() instanceof GameMenu);
        return new Game(MIDletBridge.getCurrentMIDlet(), (GameMenu) GameCanvas.display.getCurrent());
    }

    static Game start() {
        return start("memory");
    }

    /** Started, with fonts, sounds and images loaded, and its thread stopped: the test drives alone. */
    static Game loadedAndStopped() {
        Game game = start();
        game.waitFor("the language screen", () -> game.menu.phase == 2);
        game.menu.stopped = true;
        sleep(300);
        return game;
    }

    /** Started and through the intro (language 0, sound as asked) to the main menu. */
    static Game atMainMenu(boolean sound) {
        Game game = start();
        game.waitFor("the language screen", () -> game.menu.phase == 2);
        game.press(FIRE);
        game.waitFor("the sound prompt", () -> game.<Integer>get(GameMenu.class, "introStage") == 1);
        game.press(sound ? LEFT_SOFT : RIGHT_SOFT);
        game.waitFor("the main menu", () -> game.menu.phase == 3);
        return game;
    }

    /** From the main menu into a game on its first level, with the banner gone. */
    Game play(int selection) {
        for (int i = 0; i < selection; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("the game", () -> menu.phase == 4 && this.<Integer>get(GameScene.class, "startPhase") == 1);
        waitFor("the banner to end", () -> !this.<Boolean>get(GameScene.class, "showMessage"));
        return this;
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, a few frames apart. */
    void press(int key) {
        hold(key, 120);
        sleep(120);
    }

    void hold(int key, int ms) {
        display().keyPressed(key);
        sleep(ms);
        display().keyReleased(key);
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** A static or, on the canvas, an instance field by name. */
    <T> T get(Class<?> type, String name) {
        return read(type.isInstance(menu) ? menu : null, type, name);
    }

    /** A field of target, or a static field when target is null. */
    @SuppressWarnings("unchecked")
    static <T> T read(Object target, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object target, Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The frame that throttle last drew, as ARGB pixels of the 240x320 screen. */
    int[] frame() {
        try {
            Field field = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
            field.setAccessible(true);
            Image image = (Image) field.get(menu);
            int[] argb = new int[image.getWidth() * image.getHeight()];
            image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            return argb;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    int pixel(int x, int y) {
        return frame()[y * 240 + x] & 0xffffff;
    }
}
