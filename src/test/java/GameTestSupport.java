import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Starts the game once per test JVM in MicroEmulator's headless launcher, as the phone starts it,
 * and drives it the way a player does: raw key codes into the canvas, then a look at what it
 * paints.
 */
abstract class GameTestSupport {
    /** Raw key codes of MicroEmulator's keys. */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;

    static GameCanvas canvas;

    /** Starts the MIDlet and waits for the boot to reach the sound prompt. */
    static synchronized void startGame() {
        if (canvas != null) {
            return;
        }
        Thread phone = new Thread(() -> org.microemu.app.Headless.main(
                new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad",
                    "game.jad", "GameMidlet"}));
        phone.setDaemon(true);
        phone.start();
        waitFor(() -> GameMidlet.canvas != null && GameCanvas.dialog == null
                && GameCanvas.gameState == 4 && GameMidlet.currentScene == 14, 30000);
        canvas = GameMidlet.canvas;
    }

    /** Presses and releases a key, then waits until the game has handled it. */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        waitFor(() -> GameCanvas.pressedCount == 0 && GameCanvas.handledKey == -1, 5000);
        frames(2);
    }

    /** Waits for n frames of the loop. */
    static void frames(int n) {
        try {
            Thread.sleep(n * GameCanvas.FRAME_MS + 20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the game");
            }
            frames(1);
        }
    }

    /**
     * Paints the canvas into an image, as the phone's screen shows it. The paint runs on the
     * phone's event thread between its own paints, since paint keeps its clip in static fields.
     */
    static Image screenshot() {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.height);
        CountDownLatch painted = new CountDownLatch(1);
        RuntimeException[] failure = new RuntimeException[1];
        Display.getDisplay(GameMidlet.app).callSerially(() -> {
            try {
                canvas.paint(image.getGraphics());
            } catch (RuntimeException e) {
                failure[0] = e; // thrown here, it would end the phone's event thread
            }
            painted.countDown();
        });
        try {
            if (!painted.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("the phone did not paint");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return image;
    }

    /** Whether a colour shows anywhere along row y of an image. */
    static boolean rowHas(Image image, int y, int colour) {
        for (int x = 0; x < GameCanvas.screenWidth; x++) {
            if (pixel(image, x, y) == colour) {
                return true;
            }
        }
        return false;
    }

    /** The colour of one pixel of an image. */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
