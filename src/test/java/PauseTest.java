import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu in play, from the right soft key or the phone pausing the MIDlet. */
public class PauseTest extends CampaignTestSupport {

    @Test
    public void pauseFreezesPlayAndContinuesOrQuits() {
        startGame();
        press(LEFT_SOFT); // sound on
        newCampaign(); // Play, New game, no tutorial first
        startStage(); // story, boat, shop, then play

        press(RIGHT_SOFT);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(13, GameMidlet.currentScene);
        assertTrue(GameMidlet.muted);
        int frame = GameCanvas.frameCounter;
        frames(4);
        assertEquals("play is frozen", frame, GameCanvas.frameCounter);

        press(DOWN);
        press(DOWN); // Options, and back to the pause menu
        press(FIRE);
        assertEquals(5, GameMidlet.currentScene);
        press(RIGHT_SOFT);
        assertEquals(13, GameMidlet.currentScene);

        while (GameMidlet.cursor != 0) {
            press(UP);
        }
        press(FIRE); // Continue
        assertEquals(16, GameCanvas.gameState);
        assertFalse(GameMidlet.muted);
        frames(4);
        assertTrue("play goes on", GameCanvas.frameCounter > frame);

        GameMidlet.app.pauseApp(); // the phone pauses the MIDlet
        assertEquals(13, GameMidlet.currentScene);
        press(DOWN); // Quit to the main menu, confirmed
        press(FIRE);
        assertEquals(18, GameMidlet.currentScene);
        press(LEFT_SOFT);
        assertEquals(0, GameMidlet.currentScene);
        assertEquals(-1, GameCanvas.pausedState);
        frames(2);
        assertFalse(GameCanvas.paused);
        assertFalse(GameMidlet.muted);
        assertEquals(1, GameCanvas.musicTrack);
    }
}
