/*
 * Tests the More games screen that the mi file adds as row 1 of the main menu, together with the
 * properties parser behind it. The menu's private link and properties fields and its
 * parseProperties method are reached through reflection on GameCanvas.moreGamesMenu. The browsing
 * test steps through the entries with RIGHT and LEFT, checking the link and a banner pixel. The
 * parser test feeds text with a blank line and a line without '=', and expects only its two
 * key=value lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.junit.Test;

/** More games: the item the mi file adds to the main menu, browsed and left with the keys. */
public class MoreGamesTest extends GameTestSupport {
    /**
     * The link field holds the URL of the entry currently shown.
     */
    static String link() throws Exception {
        Field f = MoreGamesMenu.class.getDeclaredField("link");
        f.setAccessible(true);
        return (String) f.get(GameCanvas.moreGamesMenu);
    }

    /** What the menu's own parser makes of a properties text; the loaded properties stay. */
    static Hashtable parse(String text) throws Exception {
        Field f = MoreGamesMenu.class.getDeclaredField("properties");
        f.setAccessible(true);
        Object loaded = f.get(GameCanvas.moreGamesMenu);
        Method parser = MoreGamesMenu.class.getDeclaredMethod("parseProperties", String.class);
        parser.setAccessible(true);
        try {
            // The empty table leaves only the parsed text's keys in the result; the finally block
            // puts the loaded table back even if invoke throws.
            f.set(GameCanvas.moreGamesMenu, new Hashtable());
            parser.invoke(GameCanvas.moreGamesMenu, text);
            return (Hashtable) f.get(GameCanvas.moreGamesMenu);
        } finally {
            f.set(GameCanvas.moreGamesMenu, loaded);
        }
    }

    @Test
    public void moreGamesBrowsesWrapsAndGoesBack() throws Exception {
        startGame();
        press(RIGHT_SOFT);
        assertEquals("More games", GameMidlet.itemTexts[1]);
        press(DOWN);
        press(FIRE);
        assertEquals(7, GameCanvas.gameState);
        assertEquals("http://localhost/moregames/game1", link());
        // The centre pixel on row 10 samples the banner; a different colour after RIGHT shows that
        // another banner is drawn.
        int firstBanner = pixel(screenshot(), GameCanvas.screenWidth / 2, 10);
        press(RIGHT);
        assertEquals("http://localhost/moregames/game2", link());
        assertNotEquals(firstBanner, pixel(screenshot(), GameCanvas.screenWidth / 2, 10));
        press(LEFT);
        // From game2 the first LEFT goes to game1, and the second wraps to the last entry, game3.
        press(LEFT);
        assertEquals("http://localhost/moregames/game3", link());
        press(RIGHT_SOFT);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(0, GameMidlet.currentScene);
    }

    @Test
    public void propertiesSkipBlankLinesAndLinesWithoutEquals() throws Exception {
        // parse reads the menu of a started game, so the game must run.
        startGame();
        Hashtable read = parse("moregames.name=More\r\n\r\nno equals here\r\nmoregames.game.1.name=One\r\n");
        assertEquals("More", read.get("moregames.name"));
        assertEquals("One", read.get("moregames.game.1.name"));
        assertEquals(2, read.size());
    }
}
