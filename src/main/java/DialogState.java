/**
 * A loading step shown as a bar: the constructor registers it as GameCanvas.dialog, and its own
 * thread does the loading while the canvas draws progress. Code 1 is the boot: language and
 * strings, sprite table, the images the menus draw, the players, the More-games screen and the
 * saved game, then the sound prompt (scene 14) in the menu state. Code 2 is a level start
 * (state 17): GameCanvas.loadLevel, ending in play. Code 3 is a campaign stage's screens (state
 * 129): GameCanvas.loadCampaignScreens, ending in the stage's story lines. Code 4 is the
 * achievements gallery (state 69): GameCanvas.loadGallery.
 */
public class DialogState implements Runnable {
    /** Loading-bar percentage, 0..100. */
    public volatile int progress;
    private final int code;

    public DialogState(GameCanvas canvas, int code, int extra) {
        this.code = code;
        GameCanvas.dialog = this;
        new Thread(this).start();
    }

    public void run() {
        if (code == 1) {
            boot();
        } else if (code == 2) {
            GameCanvas.loadLevel();
        } else if (code == 3) {
            GameCanvas.loadCampaignScreens();
        } else if (code == 4) {
            GameCanvas.loadGallery();
        }
        GameCanvas.dialog = null;
    }

    /** The boot sequence, ending on the sound prompt. */
    private void boot() {
        GameMidlet.loadLangHeader();
        if (GameMidlet.resolveLang(System.getProperty("microedition.locale")) != 0) {
            GameMidlet.currentLang = GameMidlet.defaultLang;
            GameMidlet.loadResources();
        }
        progress = 10;
        GameMidlet.loadSpriteData();
        int[] menuSprites = {0, 1, 2, 3, 7, 8, 9, 10, 11, 12, 13, 67};
        for (int i = 0; i < menuSprites.length; i++) {
            GameMidlet.spriteInfo[menuSprites[i] * 12 + 11] = 1;
        }
        progress = 20;
        GameMidlet.loadImages();
        GameMidlet.initPlayers();
        GameCanvas.moreGamesMenu = new MoreGamesMenu(GameCanvas.midlet);
        GameLogic.loadProgress();
        GameCanvas.setGameState(4);
        GameMidlet.enterScene(14);
        GameMidlet.enableStack();
    }
}
