import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** More games: the item the mi file adds to the main menu, browsed and left with the keys. */
public class MoreGamesTest extends GameTestSupport {
    static String link() throws Exception {
        Field f = MoreGamesMenu.class.getDeclaredField("link");
        f.setAccessible(true);
        return (String) f.get(GameCanvas.screen);
    }

    @Test
    public void job8MoreGamesBrowsesWrapsAndGoesBack() throws Exception {
        startGame();
        press(RIGHT_SOFT);
        assertEquals("More games", GameMidlet.itemTexts[1]);
        press(DOWN);
        press(FIRE);
        assertEquals(7, GameCanvas.gameState);
        assertEquals("http://localhost/moregames/game1", link());
        int firstBanner = pixel(screenshot(), GameCanvas.screenWidth / 2, 10);
        press(RIGHT);
        assertEquals("http://localhost/moregames/game2", link());
        assertNotEquals(firstBanner, pixel(screenshot(), GameCanvas.screenWidth / 2, 10));
        press(LEFT);
        press(LEFT);
        assertEquals("http://localhost/moregames/game3", link());
        press(RIGHT_SOFT);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(0, GameMidlet.currentScene);
    }
}
