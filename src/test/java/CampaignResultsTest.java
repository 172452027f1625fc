import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A stage's result leads to the next stage, and a lost one back to the island start. */
public class CampaignResultsTest extends CampaignTestSupport {

    @Test
    public void aWonStageGoesOnToTheNextAndALostOneRestartsTheIsland() {
        startGame();
        press(RIGHT_SOFT);
        newCampaign();
        startStage();
        endRound(true);

        assertEquals(1, GameCanvas.resultTitle); // stage complete
        assertArrayEquals(new int[] {2, 12}, GameCanvas.resultOptions); // next, or replay 1
        assertEquals(2, GameCanvas.currentStage);
        assertEquals(GameCanvas.moneyTarget, GameCanvas.campaignMoney);
        Image image = screenshot();
        assertNotEquals("the banners are drawn", GameCanvas.SKY_COLOUR, pixel(image, 2, 20));
        press(FIRE); // go on

        waitForStory();
        assertEquals(2, GameCanvas.campaignLevel);
        assertEquals(2, GameCanvas.level);
        int money = GameCanvas.campaignMoney;
        startStage();
        assertEquals(2, GameCanvas.level);
        endRound(false);

        assertEquals(2, GameCanvas.resultTitle); // stage lost
        assertArrayEquals(new int[] {1, 8}, GameCanvas.resultOptions); // again, or the island
        assertEquals(2, GameCanvas.currentStage);
        assertEquals(money + GameCanvas.bonus, GameCanvas.campaignMoney);
        press(RIGHT);
        press(FIRE); // the island from stage 1

        waitForStory();
        assertEquals(1, GameCanvas.currentStage);
        assertEquals(1, GameCanvas.level);
        assertEquals(0, GameCanvas.campaignMoney);
    }
}
