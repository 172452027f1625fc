import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** With all achievements unlocked the play menu offers the bonus game, played as the bird. */
public class BonusGameTest extends GameTestSupport {
    /** Play menu rows: Continue, New game, Timed mode, Bonus game, Tutorial. */
    static final int BONUS = 3;

    /** The colour of a sprite's image (the placeholders are one flat colour). */
    static int colour(int sprite) {
        return pixel(GameMidlet.images[sprite], 1, 1);
    }

    @Test
    public void bonusGameIsOfferedWhenAllAreUnlockedAndPlaysAsTheBird() {
        startGame();
        press(RIGHT_SOFT); // no sound
        press(FIRE); // Play: no bonus game yet
        assertEquals(-1, GameMidlet.sceneData[1][BONUS * 4 + 2]);
        press(RIGHT_SOFT);

        for (int i = 0; i < GameCanvas.ACHIEVEMENTS; i++) {
            GameCanvas.achievementState[i][0] = 1;
        }
        press(FIRE);
        while (GameMidlet.cursor < BONUS) {
            press(DOWN);
        }
        assertEquals(BONUS, GameMidlet.cursor);
        assertEquals("Bonus game", GameMidlet.itemTexts[BONUS]);
        press(FIRE);
        waitFor(() -> GameCanvas.gameState == 16 && GameCanvas.dialog == null, 20000);
        assertTrue(GameCanvas.bonusGame);
        assertTrue(GameCanvas.level >= 1 && GameCanvas.level <= 30);

        // the player is the bird in the middle of the screen, and no boat is drawn
        int unit = ScreenPainter.uiUnit / ScreenPainter.uiDivisor;
        int birdY = GameCanvas.birdCruiseY - 16 * unit;
        int boatX = (GameCanvas.playerX - GameCanvas.cameraX + GameCanvas.mapWidth)
                % GameCanvas.mapWidth;
        Image image = screenshot();
        assertEquals(colour(GameCanvas.birdSprite),
                pixel(image, GameCanvas.screenWidth / 2 + 2, birdY + 2));
        assertTrue(boatX >= 0 && boatX < GameCanvas.screenWidth);
        assertFalse(pixel(image, boatX + 2, GameCanvas.waterLineY + GameCanvas.deckHeight / 2 + 8)
                == colour(144 + GameCanvas.boatSelection));

        // fire drops on the rival's boat on the horizon (held still here): a hit pays 100
        GameCanvas.rivalMaxSpeed = 0;
        GameCanvas.rivalSpeed = 0;
        press(FIRE);
        assertTrue(GameCanvas.lockedView);
        GameCanvas.rivalPos = GameCanvas.dropX - GameMidlet.spriteInfo[GameCanvas.rivalBoatSprite * 12 + 4] / 2;
        frames(2);
        assertTrue("the drop is drawn", GameCanvas.dropY > birdY);
        waitFor(() -> !GameCanvas.lockedView, 5000);
        assertEquals(100, GameCanvas.bonus);
        assertTrue("the rival's boat bounces", GameCanvas.rivalBounceY < 0);

        // the race decides the round, and the bonus game returns to the main menu
        GameCanvas.bonus = GameCanvas.moneyTarget;
        waitFor(() -> GameCanvas.roundState == 4, 2000);
        waitFor(() -> GameCanvas.gameState == 4 && GameMidlet.currentScene == 0, 15000);
    }
}
