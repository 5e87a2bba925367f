/*
 * Calls loadSlot directly on a loaded, stopped game and checks hasSavedData after each read. The
 * cases are no store, an empty record for slot 0, and a three-byte record for slot 1.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 12's error paths: a missing store or record reads nothing; a short record clears the saved flag. */
public class SavedDataTest {

    @Test
    public void aMissingStoreReadsNothingAndAShortRecordClearsTheSavedFlag() throws Exception {
        Game game = Game.loadedAndStopped();

        // With the store gone, loadSlot(1) leaves the flag as it was, true.
        RecordStore.deleteRecordStore("kong");
        game.menu.loadSlot(1, true);
        assertTrue("nothing read", game.<Boolean>get(GameMenu.class, "hasSavedData"));

        RecordStore store = RecordStore.openRecordStore("kong", true);
        // Record 1 holds slot 0 with no bytes; record 2 holds slot 1 with a true flag byte and two
        // more bytes, too few for an int.
        store.addRecord(null, 0, 0);
        store.addRecord(new byte[] {1, 0, 0}, 0, 3);
        store.closeRecordStore();
        game.menu.loadSlot(0, true);
        assertTrue("slot 0, empty until the first exit, reads nothing", game.<Boolean>get(GameMenu.class, "hasSavedData"));
        game.menu.loadSlot(1, true);
        assertFalse("the short record clears the flag", game.<Boolean>get(GameMenu.class, "hasSavedData"));
    }
}
