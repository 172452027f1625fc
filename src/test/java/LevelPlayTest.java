import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Play > New game loads a level, and the level plays until its round ends. */
public class LevelPlayTest extends CampaignTestSupport {

    /** Holds a key down for n frames, then lets it go. */
    static void hold(int keyCode, int n) {
        canvas.keyPressed(keyCode);
        frames(n);
        canvas.keyReleased(keyCode);
        frames(2);
    }

    @Test
    public void newGameLoadsALevelThatPlaysAndEndsInTheResults() {
        startGame();
        press(RIGHT_SOFT); // no sound
        newCampaign(); // Play, New game, no tutorial: the campaign starts (state 128)
        startStage(); // story, boat, shop (auto-buy), then the level (state 17)
        assertEquals(1, GameCanvas.level);
        assertTrue(GameCanvas.musicTrack >= 2);

        int frame = GameCanvas.frameCounter;
        frames(5);
        assertTrue("the play loop runs", GameCanvas.frameCounter > frame);

        int x = GameCanvas.playerX;
        hold(RIGHT, 20);
        int moved = (GameCanvas.playerX - x + GameCanvas.mapWidth) % GameCanvas.mapWidth;
        assertEquals(1, GameCanvas.direction);
        assertTrue("steering right moves the boat right",
                moved > 10 && moved < GameCanvas.mapWidth / 2);

        int slot = GameCanvas.activeSlot;
        int count = GameCanvas.itemCounts[slot];
        assertTrue("a throwable is in hand", slot >= 1 && slot <= 9 && count > 0);
        canvas.keyPressed(FIRE);
        waitFor(() -> GameCanvas.gameState == 19, 2000);
        frames(6);
        assertTrue("holding fire charges the throw", GameCanvas.charge > 0);
        canvas.keyReleased(FIRE);
        waitFor(() -> GameCanvas.gameState == 16, 2000);
        assertEquals(count - 1, GameCanvas.itemCounts[slot]);
        boolean thrown = false;
        for (int i = 0; i < 25; i++) {
            thrown |= GameCanvas.thrownItems[i][4] == slot;
        }
        assertTrue("the throw put an item in the air", thrown);

        Image image = screenshot();
        // clouds drift through the sky, so look along a row of it
        assertTrue("the sky is drawn", rowHas(image, 12, GameCanvas.SKY_COLOUR));

        GameCanvas.bonus = GameCanvas.moneyTarget; // reach the money target
        waitFor(() -> GameCanvas.roundState == 4, 2000);
        waitFor(() -> GameCanvas.gameState == 48, 15000);
    }
}
