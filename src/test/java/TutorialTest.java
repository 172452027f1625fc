import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The tutorial (level 31). From the Play menu its 24 steps run one after another and the
 * last one returns to the main menu; from the new-game prompt it goes on into the campaign (state
 * 128: its first stage's story).
 * Steps whose goal is a game event (a kill, catches, a chest hit, the 30-second run) get
 * that event's counter from the test, as the rules set it; the others are played with the keys.
 */
public class TutorialTest extends GameTestSupport {

    /** Waits for step n's message, checks its text and goes on playing with a key. */
    static void dismissStep(int n) {
        waitFor(() -> GameCanvas.gameState == 21 && GameCanvas.tutorialStep == n, 20000);
        waitFor(() -> GameCanvas.panelTimer == 0, 2000);
        String first = (String) ((Vector) GameCanvas.panel[1]).elementAt(0);
        assertTrue("step " + n + " shows its message",
                GameMidlet.getString(65820 + n - 1).startsWith(first));
        press(FIRE);
        assertEquals(16, GameCanvas.gameState);
    }

    /** Holds a key until a condition holds, then lets it go. */
    static void holdUntil(int keyCode, java.util.function.BooleanSupplier condition) {
        canvas.keyPressed(keyCode);
        waitFor(condition, 60000);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    /**
     * Waits up to n play frames, however long they take, for a condition; the step's reminder
     * (state 21), which stops the play, is dismissed on the way.
     */
    static void waitForPlayFrames(java.util.function.BooleanSupplier condition, int n) {
        int end = GameCanvas.frameCounter + n;
        while (!condition.getAsBoolean()) {
            int frame = GameCanvas.frameCounter;
            assertTrue("the game comes to it within " + n + " play frames", frame <= end);
            if (GameCanvas.gameState == 21) {
                dismissStep(GameCanvas.tutorialStep);
            }
            waitFor(() -> GameCanvas.frameCounter != frame, 20000);
        }
    }

    /**
     * Drives right until chest 0 lies over a quarter of the sea behind the boat, so that the
     * throws that follow (and the drive of step 8) stay clear of it: a chest a bomb opens before
     * step 19 keeps the content it had, and step 19 fills only a closed chest with the special item.
     */
    static void steerClearOfChest() {
        holdUntil(RIGHT, () -> GameCanvas.wrapToScreen(GameCanvas.chests[0][0]
                * GameCanvas.tileWidth - GameCanvas.playerX) < -GameCanvas.mapWidth / 4);
    }

    /** Presses up or down until item slot is in hand. */
    static void selectItem(int slot) {
        for (int i = 0; i < 6 && GameCanvas.activeSlot != slot; i++) {
            press(DOWN);
        }
        assertEquals(slot, GameCanvas.activeSlot);
    }

    @Test
    public void tutorialStepsRunToTheMenuOrOnIntoTheCampaign() {
        startGame();
        press(RIGHT_SOFT); // no sound
        press(FIRE); // Play
        while (!"Tutorial".equals(GameMidlet.itemTexts[GameMidlet.cursor])) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> GameCanvas.gameState == 21 && GameCanvas.dialog == null, 20000);
        assertEquals(31, GameCanvas.level);
        assertFalse(GameCanvas.campaignAfterTutorial);
        int box = pixel(screenshot(), GameCanvas.screenWidth / 2, GameCanvas.MESSAGE_TOP - 6);
        dismissStep(1);
        assertNotEquals("the message box is gone in play", box,
                pixel(screenshot(), GameCanvas.screenWidth / 2, GameCanvas.MESSAGE_TOP - 6));

        // 1: drive both ways; 2: full speed to the right, then turn and stop
        holdUntil(RIGHT, () -> !GameCanvas.hintRight);
        holdUntil(LEFT, () -> GameCanvas.stepDone);
        dismissStep(2);
        holdUntil(RIGHT, () -> GameCanvas.hintLeft);
        holdUntil(LEFT, () -> GameCanvas.stepDone);
        // 3: a throw; 4: a fully charged throw skips step 5; 6: a short one; 7: five quick taps
        dismissStep(3);
        steerClearOfChest();
        press(FIRE);
        waitFor(() -> GameCanvas.stepDone, 2000);
        dismissStep(4);
        holdUntil(FIRE, () -> GameCanvas.charge >= GameCanvas.counterMax);
        waitFor(() -> GameCanvas.stepDone, 2000);
        dismissStep(6);
        press(FIRE);
        waitFor(() -> GameCanvas.stepDone, 2000);
        dismissStep(7);
        for (int i = 0; i < 5; i++) {
            press(FIRE);
        }
        waitFor(() -> GameCanvas.stepDone, 2000);
        // 8: at full speed to the right, face back (a touch of 4) and throw behind the boat
        dismissStep(8);
        holdUntil(RIGHT, () -> GameCanvas.hintLeft);
        holdUntil(LEFT, () -> GameCanvas.hintFire);
        press(FIRE);
        waitFor(() -> GameCanvas.stepDone, 2000);

        // 9: a kill (GameLogic sets stepValue); 10-12: catches; 13: the 30-second run
        dismissStep(9);
        GameCanvas.stepValue = 1;
        dismissStep(10);
        GameCanvas.stepCounter = 1;
        dismissStep(11);
        GameCanvas.stepCounter = 5;
        dismissStep(12);
        GameCanvas.stepCounter = 10;
        dismissStep(13);
        GameCanvas.timeLeft = 11;

        // 14: choose the swing tool (fire is taken away until then); 15/16: use it on both sides
        dismissStep(14);
        press(FIRE);
        assertEquals("no fire while choosing", 16, GameCanvas.gameState);
        selectItem(10);
        // (a tap of fire lasts a few frames): 15 swings to the right, then 16 lights 4 to turn
        // round, and the swing starts on the side the rider faces
        dismissStep(15);
        holdUntil(RIGHT, () -> GameCanvas.aimSide == 1);
        holdUntil(FIRE, () -> Math.abs(GameCanvas.charge) >= 3);
        waitFor(() -> GameCanvas.stepDone, 2000);
        dismissStep(16);
        assertTrue("4 lights: turn round", GameCanvas.hintLeft);
        holdUntil(LEFT, () -> GameCanvas.aimSide == 0);
        holdUntil(FIRE, () -> Math.abs(GameCanvas.charge) >= 3);
        waitFor(() -> GameCanvas.stepDone, 2000);
        // 17: the aimed throws of keypad 1 and 3, with item 2 in hand again
        dismissStep(17);
        assertEquals(2, GameCanvas.activeSlot);
        steerClearOfChest();
        press(Canvas.KEY_NUM1);
        press(Canvas.KEY_NUM3);
        waitFor(() -> GameCanvas.stepDone, 2000);

        // 18: a bird hit; 19: the chest, which holds the special item; 20: its content caught
        dismissStep(18);
        // a bird hit before (the throws of steps 3-8 and 17 may hit it) falls 200 * timeScale
        // frames and waits up to birdWaitMax more, then flies again (GameLogic.hitBirdsInRange,
        // updateBirds); the step's reminder is not due in the few play frames before the aim
        waitForPlayFrames(() -> GameCanvas.birds[0][7] >= 3 && GameCanvas.panelDelay > 10,
                200 * GameCanvas.timeScale + GameCanvas.birdWaitMax + 11);
        // bird 0 is placed right of the boat, within 60 (scaled): 3 lights; a throw with it hits
        GameCanvas.birds[0][0] = (short) ((GameCanvas.playerX + GameCanvas.riderAnchorX
                * GameLogic.scaleFactor / GameLogic.scaleDivisor + 60) % GameCanvas.mapWidth);
        waitFor(() -> GameCanvas.hintFireRight, 2000);
        holdUntil(Canvas.KEY_NUM3, () -> GameCanvas.charge >= 10);
        waitForPlayFrames(() -> {
            for (short[] item : GameCanvas.thrownItems) {
                if (item[4] >= 1 && item[4] <= 9 && item[6] == 0) {
                    GameCanvas.birds[0][0] = item[0]; // the bird stays in the throw's way
                }
            }
            return GameCanvas.stepDone;
        }, 200);
        dismissStep(19);
        assertEquals(1013, GameCanvas.chests[0][3]);
        GameCanvas.stepCounter = 1;
        dismissStep(20);
        GameCanvas.stepCounter = 1;
        // 21: choose the special item; 22: use it; 23, 24: the end, back to the main menu
        dismissStep(21);
        selectItem(13);
        dismissStep(22);
        press(FIRE);
        waitFor(() -> GameCanvas.stepDone, 2000);
        dismissStep(23);
        dismissStep(24);
        waitFor(() -> GameCanvas.gameState == 4, 10000);
        assertEquals(0, GameMidlet.currentScene);
        assertEquals(0, GameCanvas.tutorialStep);

        // from the new-game prompt: Yes plays the tutorial, whose end starts the campaign
        press(FIRE); // Play
        while (!"New game".equals(GameMidlet.itemTexts[GameMidlet.cursor])) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(21, GameMidlet.currentScene);
        press(LEFT_SOFT);
        waitFor(() -> GameCanvas.gameState == 21 && GameCanvas.dialog == null, 20000);
        assertTrue(GameCanvas.campaignAfterTutorial);
        assertEquals(1, GameCanvas.tutorialStep);
        GameCanvas.completedSteps = 23; // as if steps 1 to 23 were done
        GameCanvas.stepDone = true;
        waitFor(() -> GameCanvas.panelTimer == 0, 2000);
        press(FIRE);
        dismissStep(24);
        waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_STORY
                && GameCanvas.dialog == null, 20000);
        assertTrue(GameCanvas.campaignMode);
        assertFalse(GameCanvas.tutorialMode);
        assertEquals(1, GameCanvas.currentWorld);
        assertEquals(1, GameCanvas.currentStage);
        assertEquals(0, GameCanvas.tutorialStep);
    }
}
