/*
 * Stand-in for the phone's speaker, not a sound device: these machines have no sound card, so
 * Java Sound offers no line and MicroEmulator's WAV player can't be made. This provider hands out
 * one mixer whose clips make no sound. A clip takes its length from the stream it opens, "plays"
 * for that long times its loop count once started, then sends STOP to its listeners, as a sound
 * card's clip does at its end; stop() ends it early with the same event. Unlike a real clip,
 * loop(n) only sets the count, and a closed clip can start again.
 */
package sound;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Silent", "stand-in", "Clips that make no sound", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] {Mixer.class}, (proxy, method, args) -> {
            switch (method.getName()) {
            case "getMixerInfo":
                return INFO;
            case "isLineSupported":
                return ((Line.Info) args[0]).getLineClass() == Clip.class;
            case "getMaxLines":
                return AudioSystem.NOT_SPECIFIED;
            case "getSourceLineInfo":
                return new Line.Info[] {new Line.Info(Clip.class)};
            case "getLine":
                return new SilentClip().proxy;
            default:
                return nothing(method);
            }
        });
    }

    static Object nothing(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        return type == float.class ? 0f : null;
    }

    /** One clip: its length in ms, its loop count, and a run number that stop and start move on. */
    static final class SilentClip {
        final Clip proxy = (Clip) Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class<?>[] {Clip.class}, (p, m, a) -> m.getName().equals("stop") ? stop() : call(m, a));
        private final List<LineListener> listeners = new ArrayList<>();
        private AudioFormat format;
        private long frames;
        private int loops = 1;
        private int run;
        private boolean running;

        private synchronized Object call(Method method, Object[] args) throws IOException {
            switch (method.getName()) {
            case "open":
                AudioInputStream stream = (AudioInputStream) args[0];
                format = stream.getFormat();
                frames = count(stream) / format.getFrameSize();
                return null;
            case "loop":
                loops = Math.max(1, (Integer) args[0]);
                return null;
            case "start":
                start(++run, frames * 1000 * loops / (long) format.getFrameRate());
                return null;
            case "isRunning":
            case "isActive":
                return running;
            case "getFormat":
                return format;
            case "getFrameLength":
                return (int) frames;
            case "addLineListener":
                if (!listeners.contains(args[0])) {
                    listeners.add((LineListener) args[0]);
                }
                return null;
            case "removeLineListener":
                listeners.remove(args[0]);
                return null;
            case "getLineInfo":
                return new Line.Info(Clip.class);
            default:
                return nothing(method);
            }
        }

        private static long count(InputStream stream) throws IOException {
            byte[] buffer = new byte[4096];
            long total = 0;
            int n;
            while ((n = stream.read(buffer)) > 0) {
                total += n;
            }
            return total;
        }

        private void start(int thisRun, long ms) {
            running = true;
            Thread timer = new Thread(() -> {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (this) {
                    if (run != thisRun) {
                        return;
                    }
                    running = false;
                }
                sendStop();
            }, "silent clip");
            timer.setDaemon(true);
            timer.start();
        }

        private Object stop() {
            synchronized (this) {
                if (!running) {
                    return null;
                }
                run++;
                running = false;
            }
            sendStop();
            return null;
        }

        /** Sent outside the lock, since a listener may start another clip at once. */
        private void sendStop() {
            List<LineListener> copy;
            synchronized (this) {
                copy = new ArrayList<>(listeners);
            }
            for (LineListener listener : copy) {
                listener.update(new LineEvent(proxy, LineEvent.Type.STOP, frames));
            }
        }
    }
}
