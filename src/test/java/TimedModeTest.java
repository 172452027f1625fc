import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The timed mode (level 32), its clock, a level-up and the per-boat best. */
public class TimedModeTest extends GameTestSupport {
    /** Play menu row of "Timed mode", main menu row of "Records". */
    static final int TIMED = 2, RECORDS = 3;

    @Test
    public void clockLevelUpAndTheBoatsBestAfterARestart() {
        startGame();
        press(RIGHT_SOFT); // no sound
        GameCanvas.boatSelection = 3; // the boat chosen last: the third boat, record slot 2
        press(FIRE); // Play
        while (GameMidlet.cursor != TIMED) {
            press(DOWN);
        }
        assertEquals("Timed mode", GameMidlet.itemTexts[TIMED]);
        press(FIRE);
        waitFor(() -> GameCanvas.gameState == 16 && GameCanvas.dialog == null, 20000);
        assertEquals(32, GameCanvas.level);
        assertTrue(GameCanvas.timedMode);

        // the clock: one second per 10 design ticks of timeScale frames, drawn as m:ss
        int perSecond = 10 * GameCanvas.timeScale;
        int secondsLeft = GameCanvas.secondsLeft;
        int frame = GameCanvas.frameCounter;
        frames(3 * perSecond);
        int seconds = GameCanvas.frameCounter / perSecond - frame / perSecond;
        assertTrue(seconds >= 2);
        assertTrue(Math.abs(secondsLeft - GameCanvas.secondsLeft - seconds) <= 1);
        short[] info = GameMidlet.spriteInfo;
        int colonX = GameCanvas.screenWidth - info[GameCanvas.rivalPortrait * 12 + 4] - info[78 * 12 + 4]
                - 2 * info[76 * 12 + 4];
        assertEquals("the clock's colon", 0xFFF0A0, pixel(screenshot(), colonX + 1, 21));

        // passing the target levels up: more time, the next target, new items
        int items = GameCanvas.itemCounts[3] + GameCanvas.itemCounts[6];
        secondsLeft = GameCanvas.secondsLeft;
        GameCanvas.bonus = GameCanvas.moneyTarget + 1;
        waitFor(() -> GameCanvas.levelUps == 1, 2000);
        assertTrue(GameCanvas.secondsLeft > secondsLeft);
        assertEquals(GameCanvas.moneyTarget, GameCanvas.bonusStage);
        assertTrue(GameCanvas.itemCounts[3] + GameCanvas.itemCounts[6] > items);
        assertTrue("the carousel blinks the level-up",
                GameCanvas.carouselTimer > 0 && GameCanvas.alertTimer > 0);

        // time runs out: the run ends in the main menu with the boat's best recorded and saved
        int best = GameCanvas.bonus;
        GameCanvas.secondsLeft = 1;
        waitFor(() -> GameCanvas.gameState == 4 && GameMidlet.currentScene == 0, 15000);
        assertEquals(best, GameCanvas.timedRecords[2]);
        while (GameMidlet.cursor != RECORDS) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(3, GameMidlet.currentScene);
        assertNotEquals("reset is offered", -1, GameMidlet.leftCmdAction);
        String[] lines = GameMidlet.buildMessage(3, GameCanvas.fonts[2], GameCanvas.screenWidth);
        int boat = Arrays.asList(lines).indexOf("Boat 3");
        assertEquals("" + best, lines[boat + 1]);

        GameCanvas.timedRecords[2] = 0; // a restart reads the record store again
        GameLogic.loadProgress();
        assertEquals(best, GameCanvas.timedRecords[2]);
        press(RIGHT_SOFT);
    }
}
