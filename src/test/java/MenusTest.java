/*
 * Drives the main menu and its screens with key presses, from the sound prompt through Options,
 * Help, About, Records and Exit, checking the scene, cursor, settings and record store after each
 * step. Every test shares the one game started in start(), and NAME_ASCENDING runs them in the
 * order of their numbers, so each begins where the one before left the game: test1 at the sound
 * prompt, the rest on the main menu. test7 leaves the game in state 3 after Exit and runs last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start and the menus, played with the keys from the sound prompt on, in the order of their
 * numbers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GameTestSupport {
    /** Main menu rows: Play, More games, Achievements, Records, Options, Help, About, Exit. */
    static final int RECORDS = 3, OPTIONS = 4, HELP = 5, ABOUT = 6, EXIT = 7;

    /**
     * startGame returns at once if an earlier test class in this JVM already started the game.
     */
    @BeforeClass
    public static void start() {
        startGame();
    }

    /** Moves the main menu's cursor down to a row and selects it. */
    static void openFromMainMenu(int row) {
        assertEquals(0, GameMidlet.currentScene);
        // DOWN wraps past the last row, so any row from 0 to 7 is reached from wherever the cursor
        // stands.
        while (GameMidlet.cursor != row) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    public void test1StartPromptsForSoundThenShowsTheMainMenuWithMusic() {
        assertEquals(14, GameMidlet.currentScene);
        press(LEFT_SOFT);
        assertEquals(0, GameMidlet.currentScene);
        assertFalse(GameMidlet.isSetting(0));
        assertEquals(1, GameCanvas.musicTrack);
        assertEquals("Play", GameMidlet.itemTexts[0]);
        // clouds drift through the title's night sky, so look along a row of it
        assertTrue("the title scene's sky is drawn",
                rowHas(screenshot(), GameCanvas.height / 2, 0x271E7F));
    }

    @Test
    public void test2MenuCursorWrapsAndBackReturns() {
        assertEquals(0, GameMidlet.cursor);
        // From row 0, UP wraps to the last row, EXIT (7), and DOWN wraps back to 0.
        press(UP);
        assertEquals(EXIT, GameMidlet.cursor);
        press(DOWN);
        assertEquals(0, GameMidlet.cursor);
        // FIRE on Play opens scene 1, and the right soft key returns to scene 0.
        press(FIRE);
        assertEquals(1, GameMidlet.currentScene);
        press(RIGHT_SOFT);
        assertEquals(0, GameMidlet.currentScene);
    }

    @Test
    public void test3OptionsSaveToTheRecordStoreAndCancelDiscards() throws Exception {
        openFromMainMenu(OPTIONS);
        assertEquals(5, GameMidlet.currentScene);
        press(FIRE); // the first sound choice: off
        // The left soft key confirms: setting 0 is set, and bytes 1 to 3 of record 1 in the store
        // are all zero.
        press(LEFT_SOFT);
        assertTrue(GameMidlet.isSetting(0));
        byte[] saved = GameMidlet.readRecord(1);
        assertArrayEquals(new byte[] {0, 0, 0}, new byte[] {saved[1], saved[2], saved[3]});
        openFromMainMenu(OPTIONS);
        press(DOWN);
        press(FIRE); // music only, then cancel
        assertTrue(GameMidlet.isSetting(1));
        // The right soft key cancels, so the "music only" choice seen in setting 1 is discarded
        // and setting 0 holds again.
        press(RIGHT_SOFT);
        assertTrue(GameMidlet.isSetting(0));
        // a settings store left without its record (an add that failed) loads as all off
        GameMidlet.deleteRecord(1);
        RecordStore.openRecordStore("RECSTR1", true).closeRecordStore();
        GameMidlet.loadSettings();
        assertTrue(GameMidlet.isSetting(0));
    }

    @Test
    public void test4HelpListsControlsAndTheTwentyItems() {
        openFromMainMenu(HELP);
        assertEquals(7, GameMidlet.currentScene);
        press(DOWN);
        press(FIRE);
        assertEquals(9, GameMidlet.currentScene);
        // The three right soft presses step back from scenes 16 and 11 and then Help, so test5
        // starts on the main menu.
        press(RIGHT_SOFT);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(11, GameMidlet.currentScene);
        assertEquals(20, GameMidlet.itemTotal);
        press(FIRE);
        assertEquals(16, GameMidlet.currentScene);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
    }

    @Test
    public void test5AboutShowsTheMidletVersion() {
        openFromMainMenu(ABOUT);
        assertEquals(6, GameMidlet.currentScene);
        // The About text as buildMessage lays it out for font 2 and the screen width; its last
        // line is the MIDlet's version.
        String[] lines = GameMidlet.buildMessage(1, GameCanvas.fonts[2], GameCanvas.screenWidth);
        assertEquals("1.0.0", lines[lines.length - 1]);
        press(RIGHT_SOFT);
    }

    @Test
    public void test6RecordsResetIsOfferedOnlyWithRecords() {
        openFromMainMenu(RECORDS);
        assertEquals(3, GameMidlet.currentScene);
        // With no records the left command action is -1, so no reset is offered; the fields set
        // below make the next visit offer one.
        assertEquals(-1, GameMidlet.leftCmdAction);
        press(RIGHT_SOFT);
        GameCanvas.bestMoney = 500;
        GameCanvas.timedRecords[2] = 40;
        openFromMainMenu(RECORDS);
        // The first left soft press asks in scene 4; the second confirms, back to scene 3 with the
        // records cleared.
        press(LEFT_SOFT);
        assertEquals(4, GameMidlet.currentScene);
        press(LEFT_SOFT);
        assertEquals(3, GameMidlet.currentScene);
        assertEquals(0, GameCanvas.bestMoney);
        // Writing 7 into memory and then loading shows that the reset reached the record store,
        // not only the fields.
        GameCanvas.timedRecords[2] = 7;
        GameLogic.loadProgress();
        assertEquals(0, GameCanvas.timedRecords[2]);
        press(RIGHT_SOFT);
    }

    @Test
    public void test7ExitAsksThenQuits() {
        openFromMainMenu(EXIT);
        assertEquals(20, GameMidlet.currentScene);
        press(LEFT_SOFT);
        assertEquals(3, GameCanvas.gameState);
    }
}
