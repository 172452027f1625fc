import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** An achievement earned in play shows its notice, is saved, and shows in the gallery. */
public class AchievementsTest extends GameTestSupport {
    /** Play menu row of "Timed mode", main menu row of "Achievements". */
    static final int TIMED = 2, ACHIEVEMENTS = 2;
    /** Colours of the locked and unlocked achievement icons (sprites 201, 202). */
    static final int LOCKED = 0x707070, UNLOCKED = 0xFFC830;

    /** True if any pixel of the image has the colour. */
    static boolean shows(Image image, int colour) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == colour) {
                return true;
            }
        }
        return false;
    }

    /** The lines of a text panel, joined by spaces. */
    static String text(Object[] panel) {
        StringBuilder all = new StringBuilder();
        Vector items = (Vector) panel[1];
        for (int i = 0; i < items.size(); i++) {
            all.append(items.elementAt(i)).append(' ');
        }
        return all.toString();
    }

    @Test
    public void unlockNoticeSaveAndGalleryBrowsing() {
        startGame();
        press(RIGHT_SOFT); // no sound
        press(FIRE); // Play
        while (GameMidlet.cursor != TIMED) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> GameCanvas.gameState == 16 && GameCanvas.dialog == null, 20000);

        // five minutes of the timed mode earn achievement 3: its notice shows over play
        GameCanvas.elapsedTime = 3000 * GameCanvas.timeScale;
        waitFor(() -> GameCanvas.noticeId == 3, 2000);
        assertEquals(1, GameCanvas.achievementState[3][0]);
        assertTrue(text(GameCanvas.noticePanel).contains("New achievement!"));
        Image play = screenshot();
        assertTrue("the notice box", shows(play, 0xFFFFF4));
        assertTrue("the unlocked icon", shows(play, UNLOCKED));
        waitFor(() -> GameCanvas.noticeTimer == 0 && GameCanvas.pendingCount == 0, 5000);
        assertFalse(shows(screenshot(), 0xFFFFF4));

        press(RIGHT_SOFT); // pause, quit to the main menu
        press(DOWN);
        press(FIRE);
        press(LEFT_SOFT);
        assertEquals(0, GameMidlet.currentScene);
        GameCanvas.achievementState[3][0] = 0; // a restart reads the record store again
        GameLogic.loadProgress();
        assertEquals(1, GameCanvas.achievementState[3][0]);

        while (GameMidlet.cursor != ACHIEVEMENTS) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> GameCanvas.gameState == 69 && GameCanvas.dialog == null, 10000);
        assertNotNull(GameMidlet.images[222]);
        assertEquals(" Big blast ", GameCanvas.labelText);
        assertTrue(text(GameCanvas.bottomPanel).contains("Not achieved yet."));
        frames(12);
        Image locked = screenshot();
        assertTrue(shows(locked, LOCKED));
        assertFalse(shows(locked, UNLOCKED));

        press(LEFT); // no entry before the first
        assertEquals(0, GameCanvas.galleryIndex);
        for (int i = 0; i < 3; i++) {
            press(RIGHT);
        }
        assertEquals(" Endurance ", GameCanvas.labelText);
        String details = text(GameCanvas.bottomPanel);
        assertTrue(details.contains("Achieved") && details.contains("5 minutes"));
        assertTrue(shows(screenshot(), UNLOCKED));
        press(LEFT);
        assertEquals(2, GameCanvas.galleryIndex);
        for (int i = 0; i < 14; i++) {
            press(RIGHT);
        }
        assertEquals(14, GameCanvas.galleryIndex);

        press(RIGHT_SOFT);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(0, GameMidlet.currentScene);
    }
}
