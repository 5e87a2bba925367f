/*
 * Starts the MIDlet and polls GameMenu's phase each millisecond until the language screen (phase
 * 2), noting whether the loading screen (phase 6) showed on the way. It then checks what loading
 * left behind: screen size, an image, a font, a sound player and the first-start save. Last, it
 * waits for the language screen's colour at the screen centre.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1: the MIDlet starts, loads, shows the loading screen and gives way to the intro. */
public class StartTest {

    @Test
    public void startLoadsEverythingAndShowsTheLoadingScreenBeforeTheIntro() throws Exception {
        Game game = Game.start();
        boolean loadingShown = false;
        while (game.menu.phase != 2) {
            // Phase 6 may last only briefly, so each poll ORs it in.
            loadingShown |= game.menu.phase == 6;
            Thread.sleep(1);
        }
        assertTrue("the loading screen shows", loadingShown);
        assertEquals(240, Screen.width);
        assertEquals(320, Screen.height);
        assertNotNull(GameMenu.images[66]);
        assertTrue(FontManager.selectFont("wht15"));
        assertNotNull(Game.<Object[]>read(GameCanvas.sound, SoundPlayer.class, "players")[5]);

        // The first start writes slot 1: the saved flag, then three records whose first int is -1.
        RecordStore store = RecordStore.openRecordStore("kong", false);
        // Record 2 holds slot 1.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
        assertTrue(in.readBoolean());
        int[] firsts = new int[3];
        for (int i = 0; i < 3; i++) {
            firsts[i] = in.readInt();
            // Each row is 2000 ints; after its first, 1999 are skipped to reach the next.
            in.skipBytes(1999 * 4);
        }
        assertArrayEquals(new int[] {-1, -1, -1}, firsts);

        game.waitFor("the language screen to be drawn", () -> game.pixel(120, 160) == 0x0060c0);
    }
}
