import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shop spends only the money carried: a priced item is refused when the money is short,
 * and auto-buy gives back what the money does not cover.
 */
public class ShopMoneyTest extends CampaignTestSupport {

    @Test
    public void theShopSpendsOnlyTheMoneyCarried() {
        startGame();
        press(RIGHT_SOFT);
        // a saved campaign at island 2, stage 3 (level 8: a line tool and slow fields for sale)
        // with every boat unlocked
        GameCanvas.campaignSaved = 1;
        GameCanvas.unlockedBoats = 7;
        GameCanvas.currentWorld = 2;
        GameCanvas.currentStage = 3;
        GameCanvas.campaignMoney = 120;
        GameLogic.saveProgress();
        press(FIRE); // Play
        press(FIRE); // Continue
        waitForStory();
        while (GameCanvas.gameState == GameCanvas.STATE_STORY) {
            press(FIRE);
        }
        while (GameCanvas.boatCursor < 6) {
            press(RIGHT);
        }
        press(FIRE); // the last boat, with the most cargo
        assertEquals(GameCanvas.STATE_SHOP, GameCanvas.gameState);
        assertEquals(100, GameCanvas.cargoCapacity);
        assertEquals(8, GameCanvas.level);
        assertEquals(120, GameCanvas.bonus);

        while (GameCanvas.shopList[GameCanvas.shopSelection[0]] != 13) {
            press(RIGHT);
        }
        press(FIRE); // a slow field for 120
        assertEquals(1, GameCanvas.itemCounts[13]);
        assertEquals(0, GameCanvas.bonus);
        press(FIRE); // no money left
        assertEquals(1, GameCanvas.itemCounts[13]);
        press(RIGHT_SOFT); // undo
        assertEquals(120, GameCanvas.bonus);

        while (GameCanvas.shopList[GameCanvas.shopSelection[0]] != 41) {
            press(RIGHT);
        }
        press(FIRE); // auto-buy: supplies, then the specials its own budget allows
        assertEquals("what the money does not cover is given back", 0, GameCanvas.bonus);
        assertEquals(1, GameCanvas.itemCounts[13] + GameCanvas.itemCounts[11]);
        assertTrue(GameCanvas.itemCounts[1] > 0);
        assertEquals(GameLogic.computeCargoWeight(), GameCanvas.currentWeight);
    }
}
