/**
 * Worker thread that plays the tracks flagged as threaded in GameMidlet's track table.
 * playTrack only queues the request and returns at once; the worker carries the plays out in the
 * order they were asked for, through GameMidlet.playTrackIfNotMuted. A stop runs at once in the
 * thread that asks for it, so GameMidlet.pauseTracks can mark a stopped track for resume.
 */
public class MusicThread extends Thread {
    /** True from construction while a worker lives. */
    static volatile boolean ready;

    /** Track ids waiting to be played. */
    private static final java.util.Vector requests = new java.util.Vector();

    public MusicThread() {
        ready = true;
    }

    static void playTrack(int trackId) {
        synchronized (requests) {
            requests.addElement(new Integer(trackId));
            requests.notifyAll();
        }
    }

    /** Called by GameMidlet.releaseTrack, which has already found the track's slot. */
    static void stopTrack(int trackId) {
        GameMidlet.stopTrack(trackId);
    }

    public void run() {
        try {
            while (true) {
                Integer next;
                synchronized (requests) {
                    while (requests.isEmpty()) {
                        requests.wait();
                    }
                    next = (Integer) requests.elementAt(0);
                    requests.removeElementAt(0);
                }
                GameMidlet.playTrackIfNotMuted(next.intValue());
            }
        } catch (InterruptedException e) {
        } finally {
            ready = false;
        }
    }
}
