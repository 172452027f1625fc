import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** After a restart Continue resumes the saved campaign; New game asks first. */
public class ContinueCampaignTest extends CampaignTestSupport {

    @Test
    public void continueResumesTheSavedStageAndNewGameAsksBeforeOverwriting() {
        startGame();
        press(RIGHT_SOFT);
        newCampaign();
        startStage();
        endRound(true);
        int money = GameCanvas.campaignMoney;
        press(RIGHT_SOFT); // to the main menu
        assertEquals(4, GameCanvas.gameState);
        assertEquals(0, GameMidlet.currentScene);

        // a restart: the fields as a fresh start has them, then the boot's load
        GameCanvas.campaignSaved = 0;
        GameCanvas.currentWorld = 0;
        GameCanvas.currentStage = 0;
        GameCanvas.campaignMoney = 0;
        GameLogic.loadProgress();

        press(FIRE); // Play
        assertEquals("Continue", GameMidlet.itemTexts[0]);
        press(DOWN);
        press(FIRE); // New game
        assertEquals(2, GameMidlet.currentScene); // overwrite the saved game?
        press(RIGHT_SOFT); // no
        assertEquals(1, GameMidlet.currentScene);
        press(UP);
        press(FIRE); // Continue

        waitForStory();
        assertEquals(1, GameCanvas.currentWorld);
        assertEquals(2, GameCanvas.currentStage);
        assertEquals(2, GameCanvas.level);
        assertEquals(money, GameCanvas.campaignMoney);
    }
}
