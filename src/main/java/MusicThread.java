/**
 * Worker thread that plays and stops the tracks flagged as threaded in GameMidlet's track table.
 * playTrack and stopTrack only queue the request and return at once; the worker carries the
 * requests out in the order they were made, through GameMidlet.playTrackIfNotMuted and
 * GameMidlet.stopTrack. A stop asked on the worker itself (a new track stopping a conflicting
 * one) runs at once, so the conflicting track is stopped before the new one starts.
 */
public class MusicThread extends Thread {
    /** True from construction while a worker lives. */
    static volatile boolean ready;

    /** Pending requests: track id, and true to play or false to stop. */
    private static final java.util.Vector requests = new java.util.Vector();

    public MusicThread() {
        ready = true;
    }

    static void playTrack(int trackId) {
        request(trackId, true);
    }

    static void stopTrack(int trackId) {
        if (Thread.currentThread() == GameMidlet.musicThread) {
            stopNow(trackId);
        } else {
            request(trackId, false);
        }
    }

    private static void request(int trackId, boolean play) {
        synchronized (requests) {
            requests.addElement(new int[] {trackId, play ? 1 : 0});
            requests.notifyAll();
        }
    }

    private static void stopNow(int trackId) {
        if (GameMidlet.findTrackSlot(trackId) >= 0) {
            GameMidlet.stopTrack(trackId);
        }
    }

    public void run() {
        try {
            while (true) {
                int[] next;
                synchronized (requests) {
                    while (requests.isEmpty()) {
                        requests.wait();
                    }
                    next = (int[]) requests.elementAt(0);
                    requests.removeElementAt(0);
                }
                if (next[1] == 1) {
                    GameMidlet.playTrackIfNotMuted(next[0]);
                } else {
                    stopNow(next[0]);
                }
            }
        } catch (InterruptedException e) {
        } finally {
            ready = false;
        }
    }
}
