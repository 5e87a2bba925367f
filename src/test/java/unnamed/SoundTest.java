/*
 * Tests SoundPlayer on its own, on the sounds and parameters SettingsStore lists. It covers which
 * sound wins while another plays, the queue and its delays, disabling and pausing, loop counts and
 * missing files. Results come from reading the player's currentIndex, players and queue fields
 * directly, where -1 means nothing plays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 11: the six sounds through MicroEmulator's players on the silent stand-in. Jingle 0 lasts
 * 600 ms at priority 0; 5 waits up to 1000 ms, 1 up to 300 ms; 3 has no delay.
 */
public class SoundTest {
    /**
     * A new player for each test, since JUnit 4 makes a new instance per test method.
     */
    private final SoundPlayer player = new SoundPlayer();

    @Before
    public void load() {
        // Screen.paused is static and one test sets it, so it is cleared before each.
        Screen.paused = false;
        player.loadSounds(SettingsStore.soundFiles, SettingsStore.soundParams);
        player.setEnabled(true);
    }

    int current() {
        return Game.<Integer>read(player, SoundPlayer.class, "currentIndex");
    }

    Player[] players() {
        return Game.read(player, SoundPlayer.class, "players");
    }

    int queued() {
        return Game.<Vector<?>>read(player, SoundPlayer.class, "queue").size();
    }

    @Test
    public void aSmallerPriorityValueReplacesTheCurrentSound() {
        // 3 then 1: the smaller value, 1, takes over at once.
        player.play(3);
        assertEquals(3, current());
        player.play(1);
        assertEquals(1, current());
    }

    @Test
    public void aSoundThatMustWaitIsQueuedAndPlaysWhenTheCurrentOneEnds() {
        player.play(0);
        // 5 must wait behind jingle 0 and may wait 1000 ms, so it queues and starts when the 600
        // ms jingle ends.
        player.play(5);
        assertEquals(0, current());
        assertEquals(1, queued());
        Game.waitFor("the queued sound", () -> current() == 5);
        assertEquals(0, queued());
    }

    @Test
    public void aSoundThatMustWaitWithNoDelayIsDropped() {
        player.play(0);
        // 3 has no delay, so it is dropped instead of queued.
        player.play(3);
        assertEquals(0, current());
        assertEquals(0, queued());
    }

    @Test
    public void aQueuedSoundPastItsDelayIsSkipped() {
        player.play(0);
        // 1 may wait only 300 ms, less than the jingle's 600, so it leaves the queue without
        // playing; the extra 100 ms lets any start show before current() is read.
        player.play(1);
        assertEquals(1, queued());
        Game.waitFor("the jingle to end", () -> queued() == 0);
        Game.sleep(100);
        assertEquals(-1, current());
    }

    @Test
    public void soundOffStopsAllAndNothingPlaysWhilePaused() {
        player.play(0);
        player.play(5);
        // Disabling stops the jingle and clears the queued 5; play() then does nothing while
        // disabled, and nothing while Screen.paused.
        player.setEnabled(false);
        assertEquals(-1, current());
        assertEquals(0, queued());
        player.play(0);
        assertEquals(-1, current());
        player.setEnabled(true);
        Screen.paused = true;
        player.play(0);
        assertEquals(-1, current());
    }

    @Test
    public void aSoundOfTwoLoopsEndsAtItsSecondEndOfMedia() {
        // Here the first parameter, 2, is the loop count; endOfMedia is sent by hand, and the
        // sound ends only at the second one.
        player.loadSounds(new String[] {"/snd/jingle.wav"}, new int[][] {{2, 0, 0}});
        player.play(0);
        player.playerUpdate(players()[0], "endOfMedia", null);
        assertEquals(0, current());
        player.playerUpdate(players()[0], "endOfMedia", null);
        assertEquals(-1, current());
    }

    @Test
    public void aMissingSoundIsLeftOutAndAFailedStartLeavesNoCurrentSound() {
        // none.wav gets no player, so play(1) leaves no current sound, not even the jingle; sound
        // 2 then plays.
        player.loadSounds(new String[] {"/snd/jingle.wav", "/snd/none.wav", "/snd/hammer.wav"}, new int[][] {{1, 1, 0}, {1, 0, 0}, {1, 1, 0}});
        assertNull(players()[1]);
        player.play(0);
        player.play(1);
        assertEquals(-1, current());
        player.play(2);
        assertEquals(2, current());
    }
}
