import static org.junit.Assert.assertEquals;

/** The campaign's screens played with the keys: the stage start, the shop and a round's end. */
abstract class CampaignTestSupport extends GameTestSupport {

    /** From the main menu: Play, New game, no tutorial; waits for the first story line. */
    static void newCampaign() {
        press(FIRE); // Play
        press(FIRE); // New game (no save: the tutorial question)
        assertEquals(21, GameMidlet.currentScene);
        press(RIGHT_SOFT); // no tutorial
        waitForStory();
    }

    /** Waits until a stage's screens are loaded and its story line shows. */
    static void waitForStory() {
        waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_STORY
                && GameCanvas.dialog == null, 20000);
    }

    /**
     * The story lines, the boat shown first, auto-buy in the shop (the last entry) and the
     * start; waits for play.
     */
    static void startStage() {
        while (GameCanvas.gameState == GameCanvas.STATE_STORY) {
            press(FIRE);
        }
        assertEquals(GameCanvas.STATE_BOATS, GameCanvas.gameState);
        press(FIRE);
        assertEquals(GameCanvas.STATE_SHOP, GameCanvas.gameState);
        press(LEFT); // the cursor wraps to auto-buy
        press(FIRE);
        press(LEFT_SOFT);
        waitFor(() -> GameCanvas.gameState == 16 && GameCanvas.dialog == null, 20000);
    }

    /** Ends the round: the player (or the rival) reaches the money target; waits for results. */
    static void endRound(boolean won) {
        if (won) {
            GameCanvas.bonus = GameCanvas.moneyTarget;
        } else {
            GameCanvas.rivalScore = GameCanvas.moneyTarget;
        }
        waitFor(() -> GameCanvas.gameState == 48, 15000);
        frames(8);
    }
}
