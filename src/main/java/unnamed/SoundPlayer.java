package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays one sound at a time and receives its own players' events. Each row of soundParams holds
 * the loop count, the priority value and the delay in milliseconds. A later sound either replaces
 * the current one, waits in the queue or is dropped.
 */
public final class SoundPlayer implements PlayerListener {
    //~ Instance fields *******************************************************************************************************************************

    /**
     * Storage for sound data
     */
    private Player[] players;

    /**
     * Flag to determine if sound has been started
     */
    private boolean[] started;

    /**
     * Storage for sound details (loops, priority, delay)
     */
    private int[][] soundParams;

    /**
     * Storage for the filenames to use
     */
    private String[] soundFiles;

    /**
     * Index of the current sound, -1 if none
     */
    private int currentIndex = -1;

    /**
     * Number of available sounds
     */
    private int soundCount = 0;

    /**
     * Loop count of the current sound
     */
    private int loopsLeft;

    /**
     * Flag to stop creation of new sounds
     */
    private boolean enabled;

    /**
     * Local reference
     */
    private SoundPlayer self;

    /**
     * Queue for storing sounds that will play once the current sound has finished
     */
    private Vector queue;

    //~ Constructors **********************************************************************************************************************************

    /**
     * Constructor for the SoundPlayer object
     */
    public SoundPlayer() {
        // This reference is used both to locate sound resources and to register as the listener of
        // every player.
        self = this;
        queue = new Vector(4);
    }

    //~ Methods ***************************************************************************************************************************************

    /**
     * Check to see if audio is available.
     *
     * @return always true
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * Set the state of the sound
     *
     * @param state new sound status
     */
    public final void setEnabled(boolean state) {
        this.enabled = state;
        if (!this.enabled) {
            stopAll();
        }
    }

    /**
     * This should load and prepare all of the sounds to be played
     *
     * @param files  filenames of sound files to use
     * @param params sound parameters
     */
    public final void loadSounds(String[] files, int[][] params) {
        int i;
        InputStream sndStream;
        String sndType;

        this.soundFiles = files;
        this.soundParams = params;

        this.soundCount = files.length;
        this.players = new Player[soundCount];
        this.started = new boolean[soundCount];

        this.currentIndex = -1;
        for (i = 0; i < soundCount; i++) {
            // A null filename, an unknown extension or a failed load leaves that player null.
            if (this.soundFiles[i] != null) {
                // Find the type of sound stream
                if (this.soundFiles[i].endsWith(".mid")) {
                    sndType = "audio/midi";
                }
                else if (this.soundFiles[i].endsWith(".au")) {
                    sndType = "audio/basic";
                }
                else if (this.soundFiles[i].endsWith(".wav")) {
                    sndType = "audio/x-wav";
                }
                else if (this.soundFiles[i].endsWith(".mp3")) {
                    sndType = "audio/mpeg";
                }
                else {
                    System.err.println("Unknown sound type - " + this.soundFiles[i]);
                    continue;
                }
                try {
                    sndStream = self.getClass().getResourceAsStream(this.soundFiles[i]);
                    if (sndStream == null) {
                        continue;
                    }
                    this.started[i] = false;
                    // The content type comes only from the file extension; other extensions were
                    // skipped above.
                    this.players[i] = Manager.createPlayer(sndStream, sndType);
                    this.players[i].realize();
                    // Registered after realize so that every loaded player reports end of media
                    // back to this object.
                    this.players[i].addPlayerListener(this.self);
                    // Column 0 of the parameters is the player's loop count, and it is also copied
                    // into loopsLeft when the sound starts.
                    this.players[i].setLoopCount(this.soundParams[i][0]);
                }
                catch (IOException e) {
                }
                catch (MediaException e2) {
                    if (this.players[i] != null) {
                        this.players[i].close();
                        this.players[i] = null;
                    }
                }
            }
        }
    }

    /**
     * Play a sound.
     *
     * @param index index of sound to play
     */
    public final synchronized void play(int index) {
        // Nothing plays, and nothing is queued, while the screen is paused or sound is disabled.
        if (Screen.paused || !enabled) {
            return;
        }

        if (index < 0 || index >= soundCount) {
            return;
        }
        //if sound is playing
        if (this.currentIndex >= 0) {
            //check if it has to wait for the current sound
            if ((this.soundParams[index][1] > this.soundParams[this.currentIndex][1]) || (this.soundParams[index][1] == this.soundParams[this.currentIndex][1] && this.soundParams[index][2] >= 0)) {
                // Reached when the new priority value is larger than the current one's, or equal
                // with a delay of zero or more. A smaller value, or an equal one with a negative
                // delay, replaces the current sound instead.
                int pos;
                pos = 0;

                //there is a delay on sound so add to queue
                if (this.soundParams[index][2] > 0) {
                    long[] sound = new long[2];
                    long[] nextSound;
                    sound[0] = index;
                    // The entry expires at this time; a delay of 500 started at time T stays
                    // playable until T + 500.
                    sound[1] = System.currentTimeMillis() + this.soundParams[index][2];

                    //find position to insert
                    for (pos = 0; pos < this.queue.size(); pos++) {
                        nextSound = (long[]) this.queue.elementAt(pos);
                        if (this.soundParams[(int) nextSound[0]][1] > this.soundParams[index][1]) {
                            break;
                        }
                    }
                    this.queue.insertElementAt(sound, pos);
                    return;
                }
            }
            else {//the sound takes precedence so play it
                playImmediately(index);
                return;
            }
            // A sound that must wait but has no positive delay is dropped.
            return;
        }

        //play the sound
        playImmediately(index);
    }

    /**
     * Play a sound
     * @param index index of sound to play
     */
    private void playImmediately(int index) {
        int i;

        try {
            //stop playing any currently playing sounds and deallocate if necessary
            for (i = 0; i < soundCount; i++) {
                if (this.players[i] != null) {
                    if (this.players[i].getState() == Player.STARTED) {
                        this.players[i].stop();
                        if (this.players[i].getState() == Player.PREFETCHED) {

                            this.players[i].deallocate();
                        }

                    }
                }
            }
            this.players[index].prefetch();
            this.players[index].start();
            started[index] = true;
            this.currentIndex = index;
            this.loopsLeft = this.soundParams[index][0];
        }
        catch (Exception e) {
            // The current sound was stopped above, so a sound that fails to start leaves none.
            this.currentIndex = -1;
        }
    }

    /**
     * This should stop all of the sounds
     */
    public final synchronized void stopAll() {
        int i;
        for (i = 0; i < soundCount; i++) {
            try {
                if (this.players[i] != null) {
                    if (this.players[i].getState() == Player.STARTED) {
                        this.currentIndex = -1;
                        this.players[i].stop();
                        if (this.players[i].getState() == Player.PREFETCHED) {
                            this.players[i].deallocate();
                        }
                    }
                }
            }
            catch (Exception e) {
            }
        }

        // Pending sounds are discarded as well, so nothing queued starts after a stop.
        queue.removeAllElements();
        this.currentIndex = -1;
    }

    /**
     * Events arrive from the players; "endOfMedia" is the standard end-of-media event name.
     */
    public final synchronized void playerUpdate(Player player, String event, Object eventData) {
        long[] nextSound;

        //end of sound playing
        if (event.startsWith("endOfMedia")) {
            // If the current sound's loop parameter is zero or less, currentIndex stays set and
            // the queue is not serviced. Otherwise each pass counts down one loop, and the sound
            // ends with its last.
            if (this.loopsLeft <= 0 || --this.loopsLeft > 0) {
                return;
            }

            this.currentIndex = -1;
            try {
                player.deallocate();
            }
            catch (Exception e) {
            }
            //check whether sound is on the queue - pick one to play if found
            while (this.queue.size() > 0) {
                // The head has the smallest priority value. Expired entries are removed and
                // discarded until one is still within its time.
                nextSound = (long[]) this.queue.firstElement();
                this.queue.removeElementAt(0);
                if (System.currentTimeMillis() <= nextSound[1])//skip queued sounds whose time has passed
                {
                    this.playImmediately((int) nextSound[0]);
                    return;
                }
            }
            return;
        }
    }
}
