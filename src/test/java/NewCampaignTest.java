import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** New game without the tutorial opens the first stage: story, boat choice, shop. */
public class NewCampaignTest extends CampaignTestSupport {

    @Test
    public void newGameGoesThroughTheBoatChoiceAndTheShopToTheFirstStage() {
        startGame();
        press(RIGHT_SOFT); // no sound
        newCampaign();
        assertEquals(1, GameCanvas.campaignSaved); // a campaign is saved now
        assertEquals(2, GameCanvas.dialogSequence[0]); // island 1 opens with its own line
        press(FIRE);
        press(FIRE);

        assertEquals(GameCanvas.STATE_BOATS, GameCanvas.gameState);
        assertEquals(" Boat 1 ", GameCanvas.labelText);
        frames(6); // the slide-in
        Image image = screenshot();
        int boatY = (GameCanvas.bannerBottom + GameCanvas.bottomPanelY) / 2;
        assertNotEquals("the boat is drawn", GameCanvas.SKY_COLOUR,
                pixel(image, GameCanvas.screenWidth / 2, boatY));
        assertEquals(GameCanvas.SKY_COLOUR, pixel(image, 2, boatY));
        press(RIGHT);
        assertEquals(" Locked ", GameCanvas.labelText);
        press(FIRE);
        assertEquals("a locked boat is not chosen", GameCanvas.STATE_BOATS, GameCanvas.gameState);
        press(LEFT);
        press(FIRE);

        assertEquals(GameCanvas.STATE_SHOP, GameCanvas.gameState);
        assertEquals(40, GameCanvas.cargoCapacity); // the first boat's cargo
        assertEquals(5, GameCanvas.currentWeight); // the swing tool every stage has
        assertEquals(1, GameCanvas.shopList[0]);
        press(FIRE); // a pack of small timed bombs
        assertEquals(10, GameCanvas.itemCounts[1]);
        assertEquals(9, GameCanvas.currentWeight);
        press(LEFT); // the cursor wraps to the last entry: auto-buy
        assertEquals(41, GameCanvas.shopList[GameCanvas.shopSelection[0]]);
        press(FIRE);
        int bought = GameCanvas.purchaseStackSize;
        int weight = GameCanvas.currentWeight;
        assertTrue(bought > 1 && weight <= GameCanvas.cargoCapacity && weight > 30);
        press(LEFT);
        press(LEFT); // undo
        assertEquals(40, GameCanvas.shopList[GameCanvas.shopSelection[0]]);
        press(FIRE);
        assertEquals(bought - 1, GameCanvas.purchaseStackSize);
        assertTrue(GameCanvas.currentWeight < weight);
        press(RIGHT_SOFT); // back also gives the last purchase back
        assertEquals(bought - 2, GameCanvas.purchaseStackSize);
        int bombs = GameCanvas.itemCounts[1] + GameCanvas.itemCounts[2] + GameCanvas.itemCounts[3];

        press(LEFT_SOFT); // start
        waitFor(() -> GameCanvas.gameState == 16 && GameCanvas.dialog == null, 20000);
        assertEquals(1, GameCanvas.level);
        assertEquals(bombs, GameCanvas.itemCounts[1] + GameCanvas.itemCounts[2]
                + GameCanvas.itemCounts[3]);
        assertFalse("the boats not chosen are let go", GameMidlet.images[146] != null);
    }
}
