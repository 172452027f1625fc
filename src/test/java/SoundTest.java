import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Sound through MusicThread. The track table looks its files up the way a phone does, which only
 * MicroEmulator's own MIDlet class loader (the one the start command uses) serves on this JVM, so
 * this test starts the game with that loader and reaches its classes by reflection. The test home
 * (src/test/resources/home) gives ALSA a silent device, so players open without a sound card.
 */
public class SoundTest {
    static Class<?> midlet;

    static Object get(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object call(Class<?> type, String method, int argument) throws Exception {
        Method m = type.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        return m.invoke(null, argument);
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    static byte status(int trackId) throws Exception {
        int slot = (Integer) call(midlet, "findTrackSlot", trackId);
        return ((byte[]) get(midlet, "playerStatus"))[slot];
    }

    @Test
    public void musicStartsStopsAndComesBackAfterAPause() throws Exception {
        Thread phone = new Thread(() -> org.microemu.app.Headless.main(
                new String[] {"--rms", "memory", "--propertiesjad", "game.jad", "GameMidlet"}));
        phone.setDaemon(true);
        phone.start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
        midlet = MIDletBridge.getCurrentMIDlet().getClass();
        Class<?> canvas = midlet.getClassLoader().loadClass("GameCanvas");
        waitFor(() -> get(canvas, "dialog") == null && (Integer) get(midlet, "currentScene") == 14);
        assertEquals(30, ((int[][]) get(midlet, "trackTable")).length);

        Object screen = get(midlet, "canvas");
        press(canvas, screen, -6); // the sound prompt's Yes: the title tune plays
        assertTrue(((Thread) get(midlet, "musicThread")).getClass().getName().equals("MusicThread"));
        waitFor(() -> status(0) == 0);
        call(midlet, "releaseTrack", 0); // asks MusicThread to stop it
        waitFor(() -> status(0) != 0 && status(0) != 4);

        // Timed mode (Play, third row) plays its level's track; a pause stops it, and going on
        // plays it again
        press(canvas, screen, -5);
        while ((Integer) get(midlet, "cursor") != 2) {
            press(canvas, screen, -2);
        }
        press(canvas, screen, -5);
        waitFor(() -> (Integer) get(canvas, "gameState") == 16 && get(canvas, "dialog") == null);
        int track = (Integer) get(canvas, "musicTrack");
        waitFor(() -> status(track) == 0);
        canvas.getMethod("pause").invoke(screen);
        Thread.sleep(1000); // what MusicThread still had to do is done
        assertEquals("marked for resume", 3, status(track));
        canvas.getMethod("resume").invoke(screen);
        waitFor(() -> status(track) == 0);
    }

    /** Presses and releases a key, then waits until the game has handled it. */
    static void press(Class<?> canvas, Object screen, int keyCode) throws Exception {
        for (String key : new String[] {"keyPressed", "keyReleased"}) {
            Method m = canvas.getDeclaredMethod(key, int.class);
            m.setAccessible(true);
            m.invoke(screen, keyCode);
        }
        waitFor(() -> (Integer) get(canvas, "pressedCount") == 0
                && (Integer) get(canvas, "handledKey") == -1);
        Thread.sleep(100);
    }
}
