/*
 * Boots the game and hosts the static services the rest of the program shares: string and font
 * loading, record-store persistence, sound playback through MMAPI players, a table-driven menu
 * system, word wrapping and sprite drawing. The constructor creates the canvas, reads colours and
 * fonts, starts the game thread, loads settings and opens a dialog. Menus run enterScene, which
 * fills layout state through loadScene and measureItems; drawScene then paints through
 * drawSceneItems and drawItem, and the cursor methods feed activateItem and runAction. Sounds flow
 * from playTrack to startTrack or the music thread, and playerUpdate reacts to player events.
 * loadSpriteData must run before loadImages, and loadLangHeader before resolveLang and getString,
 * because each later step reads arrays the earlier one fills.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameMidlet extends MIDlet implements CommandListener, PlayerListener {
  /**
   * Breaking characters for wrapText: each word ends just after the first of these, and a trailing
   * newline closes its line.
   */
  public static char[] wrapBreakChars = new char[] { '\n', ' ' };
  
  /**
   * First choice of split point when a single word is wider than the line; the split falls just
   * after the character.
   */
  public static char[] separatorChars = new char[] { '-', ':', '/', '.' };
  
  /**
   * Second choice of split point, searched only when no separator fits on the line.
   */
  public static char[] punctuationChars = new char[] { ',', '?', ';', '!' };
  
  /**
   * Shared generator; randomRange and randomInt clear the sign bit so the remainder is never
   * negative.
   */
  public static final Random random = new Random();
  
  /**
   * Set from the first int of resource "c" by readIntTable; stays -1 when that resource cannot be
   * opened.
   */
  int colorCount = -1;
  
  /**
   * Outcome of the latest readRecord or writeRecord: 0 success, -1 failure, -2 too little space or
   * a store that could not be found.
   */
  static int lastStatus = 0;
  
  /**
   * Reused by resetWriteBuffer and turned into a record by flushWriteBuffer.
   */
  static ByteArrayOutputStream writeBuffer;
  
  static DataOutputStream writer;
  
  static ByteArrayInputStream readBuffer;
  
  /**
   * Reads the record loaded by openReadBuffer; keeps its previous stream when that record is
   * missing.
   */
  static DataInputStream reader;
  
  /**
   * Each name yields the language file path "/" + currentLang + "." + name + ".lng"; the index is
   * the file number held in bits 16 to 23 of a string id.
   */
  static String[] resourceNames = new String[] { "MAIN", "MAIN_LARGE", "MAIN_POINTER" };
  
  /**
   * Load policy per file: 1 is loaded by loadResources, 4 is loaded by getString on first use, and
   * other non-zero values are loaded by loadResources only when the matching resourceLoaded entry
   * is set.
   */
  static byte[] resourceFlags = new byte[] { 1, 1, 0 };
  
  /**
   * Consulted by loadResources to decide whether files whose flag is not 1 are loaded or dropped.
   */
  static boolean[] resourceLoaded = new boolean[resourceNames.length];
  
  /**
   * Decoded strings per file, indexed by the low 16 bits of a string id; a file left null has not
   * been loaded.
   */
  static String[][] resourceStrings = new String[resourceNames.length][];
  
  /**
   * Raw body of the language file being decoded; loadResourceFile sets it for readStringEntry and
   * clears it again in its finally block.
   */
  static byte[] currentResource;
  
  /**
   * Read from "/ldf": 0 no strings, 1 always defaultLang, 2 the code passed to resolveLang, 3 the
   * code looked up in langTable.
   */
  static byte langMode = 0;
  
  static String defaultLang = "";
  
  /**
   * Pairs of requested code and file prefix, used only in mode 3.
   */
  static String[][] langTable = null;
  
  /**
   * Prefix of the language file names; loadResourceFile falls back to defaultLang when it is null.
   */
  static String currentLang = "";
  
  /**
   * One row of nine ints per packaged sound: id, file number, format index into mediaExtensions,
   * priority, flag bits, random group (or -1), follow-up track, and in column 8 the channel within
   * which priority checks and stops compare. Flag bits: 0 preload, 1 keep the player after
   * stopping, 2 play through MusicThread, 3 loop on end and gate by setting 1, 4 stop only on
   * matching loop kind, 5 exclusive.
   */
  public static int[][] trackTable = null;
  
  /**
   * Player objects by slot; a slot whose file is already open elsewhere points at that other slot
   * through playerState[slot][2] instead.
   */
  public static Object[] players;
  
  /**
   * Per slot: [0] track id loaded, [1] file number, [2] index into players of the player it uses;
   * all -1 when the slot is free.
   */
  public static int[][] playerState;
  
  /**
   * Per slot: -1 free, 0 playing, 1 stopped, 2 ended, 3 halted and waiting for resumeTracks, 4
   * requested but not yet confirmed playing.
   */
  public static byte[] playerStatus;
  
  public static int[] playerSlots;
  
  /**
   * Track id that resumeTracks restarts for a slot in status 3.
   */
  public static int[] playerResume;
  
  public static long[] playerTimes;
  
  /**
   * Number of rows in trackTable, which can be fewer than the built-in list when sound files are
   * absent.
   */
  public static int trackCount = 0;
  
  public static int currentTrack = -1;
  
  /**
   * Set by pauseTracks and cleared by resumeTracks; while set, playTrackIfNotMuted starts nothing
   * and player events are ignored.
   */
  public static boolean muted = false;
  
  /**
   * Indexed by the format column of trackTable; file paths are a two-digit file number followed by
   * this extension.
   */
  public static final String[] mediaExtensions = new String[] {
      ".mid", ".amr", ".wav", ".mp3", ".ott", ".mmf", ".spf", ".wav", ".aac", ".mp4", 
      ".amr" };
  
  /**
   * Content type per format, same index as mediaExtensions, handed to Manager.createPlayer.
   */
  public static final String[] mediaMimeTypes = new String[] {
      "audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg", "", "audio/mmf", "", "audio/x-wav", "audio/aac", "audio/mp4", 
      "audio/amr-wb" };
  
  public static MusicThread musicThread;
  
  /**
   * When true a player counts as ready in state REALIZED or PREFETCHED rather than only
   * PREFETCHED, and stopTrack also deallocates it.
   */
  static boolean strictStates = true;
  
  /**
   * When true requestStop will not stop a format 0 track for a format 1 or 2 track, or the
   * reverse.
   */
  static boolean mixFormats = true;
  
  /**
   * Counts recursive loadPlayer retries so a failing file is tried at most three times.
   */
  public static int retryCount = 0;
  
  /**
   * Counts startTrack's attempts to obtain a ready player, capped at three.
   */
  public static int stateRetries = 0;
  
  /**
   * One array per scene, four ints per item: text id (negative for none), target (scene, action or
   * option number), type and extra. Types 1 and 2 are soft keys, 3 a hint row, 5 to 7 scene flags,
   * 50 and 151 to 153 wrapped text, 101 a submenu link, 102 an action, 103 a check box, 154 a
   * sprite and 155 a spacer; -1 hides an item. Types 100 to 199 are selectable and 100 to 149
   * count as links. layoutMenu rewrites some entries at run time.
   */
  static int[][] sceneData = new int[][] { { 
        76, 1, 101, -1, 65670, 66, 102, -1, 85, 3, 
        101, -1, 94, 5, 101, -1, 77, 7, 101, -1, 
        91, 6, 101, -1, 70, 20, 101, -1 }, { 
        71, 41, 102, -1, 73, 2, 101, -1, 66, 65, 
        102, -1, 65661, 67, 102, -1, 65672, 63, 102, -1 }, { 
        93, -1, 151, -1, -1, 5379, 1, 0, -1, 2, 
        2, 1 }, { -1, 3, 153, 0, -1, 1027, 1, 3 }, { 
        86, -1, 151, 0, -1, 53, 1, 0, -1, 2, 
        2, 1 }, { 96, -1, 50, -1, 99, 0, 103, 1, 97, 1, 
        103, 1, 98, 2, 103, 1, 107, 7, 103, 1, 
        101, -1, 50, -1, 113, 3, 103, 2, 111, 4, 
        103, 2, -1, 15, 1, 0, -1, 16, 2, 2 }, { 
        -1, 1, 153, 0 }, { 
        79, 8, 101, -1, 78, 9, 101, -1, 81, 10, 
        101, -1, 84, 11, 101, -1 }, { 65662, -1, 151, -1 }, { 
        -1, 2, 153, -1 }, { 65663, 17, 101, 65664, 66, 17, 101, 82, 65672, 17, 
        101, 65665 }, { 143, 16, 101, 0, 144, 16, 101, 1, 145, 16, 
        101, 2, 146, 16, 101, 3, 147, 16, 101, 4, 
        148, 16, 101, 5, 149, 16, 101, 6, 150, 16, 
        101, 7, 151, 16, 101, 8, 152, 16, 101, 9, 
        153, 16, 101, 10, 154, 16, 101, 11, 155, 16, 
        101, 12, 156, 16, 101, 13, 157, 16, 101, 14, 
        158, 16, 101, 15, 159, 16, 101, 16, 160, 16, 
        101, 17, 161, 16, 101, 18, 162, 16, 101, 19 }, new int[0], { 
        71, 7, 102, -1, 68, 18, 101, -1, 94, 5, 
        101, -1, 77, 7, 101, -1, 71, 7, 2, -1 }, { 
        69, -1, 151, -1, 120, 17, 1, 0, 110, 18, 
        2, 1 }, new int[0], { 
        143, -1, 151, -1, -1, -1, 155, 10, 122, -1, 
        151, -1 }, { 65664, -1, 151, 0 }, { 
        106, -1, 151, -1, -1, 13, 1, 0, -1, 2, 
        2, 1 }, new int[0], { 106, -1, 151, -1, 120, 11, 
        1, 0, 110, -1, 2, 1 }, { 
        65671, -1, 151, -1, -1, 63, 1, 0, -1, 40, 
        2, 1 }, { -1, 2565, 2, 1 }, { -1, 2, 2, 1 } };
  
  /**
   * When false, action 3 empties sceneStack and re-enables it instead of saving the current scene.
   */
  static boolean stackEnabled = true;
  
  /**
   * -1 while no menu is shown, which makes drawSceneItems return at once.
   */
  static int currentScene = -1;
  
  /**
   * Item index, not selectable index, of the highlighted row; layoutMenu still reads the old value
   * because loadScene resets it afterwards.
   */
  static int cursor = 0;
  
  static int firstSelectable = 0;
  
  static int lastSelectable = 0;
  
  /**
   * Makes the next clampScroll jump straight to its target instead of easing.
   */
  static boolean scrollReset = false;
  
  /**
   * Built by item types 5 to 7 during loadScene, starting from 8.
   */
  static int sceneFlags = 0;
  
  /**
   * Holds triples pushed as scene, cursor, scrollY; popSceneReturn pops them in reverse order.
   */
  static Stack sceneStack = new Stack();
  
  /**
   * Text per item for the types that draw a single label; text blocks use itemLines instead.
   */
  static String[] itemTexts = null;
  
  /**
   * Wrapped lines per text block, in the order the blocks appear in the scene.
   */
  static String[][] itemLines = null;
  
  static int itemTotal = 0;
  
  /**
   * One entry per check box item in scene order: 1 checked, 2 unchecked.
   */
  static byte[] checkStates;
  
  /**
   * Vertical offset of the content, kept between -(contentHeight - innerHeight) and 0.
   */
  static int scrollY = 0;
  
  /**
   * Summed item heights from measureItems, used for scroll limits and arrows.
   */
  static int contentHeight = 0;
  
  /**
   * Menu rectangle in screen pixels from layoutMenu, with the soft key height taken off the bottom
   * in loadScene.
   */
  static int viewTop = 0;
  
  static int viewLeft = 0;
  
  static int viewRight = 0;
  
  static int viewBottom = 0;
  
  /**
   * Drawing area inside the menu rectangle, 10 pixels in from each side and 2 from top and bottom.
   */
  static int innerLeft = 0;
  
  static int innerTop = 0;
  
  static int innerWidth = 0;
  
  static int innerHeight = 0;
  
  /**
   * Set from a type 3 item's target; -1 when the scene has none.
   */
  static int hintRow = -1;
  
  /**
   * Target of the type 1 and 2 items, or the defaults loadScene supplies; -1 hides the key.
   */
  static int leftCmdAction = -1;
  
  static int rightCmdAction = -1;
  
  /**
   * Frame of sprite 2 drawn for each soft key when that sprite is loaded.
   */
  static int leftCmdIcon = -1;
  
  static int rightCmdIcon = -1;
  
  /**
   * Label drawn in the text soft key bar used when sprite 2 is missing.
   */
  static String leftCmdText = null;
  
  static String rightCmdText = null;
  
  /**
   * Set by drawSceneItems when a selectable row follows a text block below the cursor;
   * moveCursorDown needs it to leave a text block.
   */
  static boolean moreItemsBelow = false;
  
  /**
   * Set by drawSceneItems when a text block follows visible selectable rows that lie above the
   * cursor.
   */
  static boolean moreItemsAbove = false;
  
  static boolean hasVisibleItems = false;
  
  static int lastItemIndex = 0;
  
  /**
   * First selectable row seen below a text block in the last draw, -1 if none.
   */
  static int nextSelectable = -1;
  
  /**
   * Text-block row recorded after visible selectable rows above the cursor in the last draw, -1 if
   * none.
   */
  static int prevSelectable = -1;
  
  /**
   * Seven bytes saved as record 1: entries 1 to 3 are mutually exclusive sound modes, entry 0 is
   * read as "none of them set", entry 4 is a separate toggle.
   */
  private static byte[] settings = new byte[7];
  
  /**
   * Viewport set by setViewport; drawSprite crops each image region against it.
   */
  public static int clipY;
  
  public static int clipX;
  
  public static int clipRight;
  
  public static int clipBottom;
  
  public static int clipWidth;
  
  public static int clipHeight;
  
  /**
   * True when the viewport is the whole screen, letting drawSprite skip cropping.
   */
  public static boolean fullClip = false;
  
  /**
   * Rectangle last passed to setClipRect, tested by isInsideClip.
   */
  public static int clipOriginY;
  
  public static int clipOriginX;
  
  public static int clipEndX;
  
  public static int clipEndY;
  
  /**
   * True between setClipRect and resetClip; drawSprite then restores the viewport clip when its
   * source region falls outside that rectangle.
   */
  public static boolean clipActive = false;
  
  /**
   * Twelve shorts per sprite: [0] image id in "/i", [1] columns, [2] rows, [3] anchor bits, [4]
   * and [5] frame width and height, [6] and [7] drawing offsets, [11] 1 to load or 0 to drop in
   * loadImages.
   */
  public static short[] spriteInfo = null;
  
  public static Image[] images = null;
  
  /**
   * Seven shorts per frame: column or source x, row or source y, width (-1 means grid size),
   * height, x and y offsets and transform.
   */
  public static short[] frameData = null;
  
  /**
   * Entry 0 is a placeholder; each other entry is sprite, next animation and then the frame words.
   */
  public static short[][] animationData = null;
  
  /**
   * The single canvas; its existence makes a second constructor call return early.
   */
  static GameCanvas canvas = null;
  
  static GameMidlet app = null;
  
  /**
   * Opens a packaged resource; a missing resource or any error becomes a NullPointerException, so
   * callers' catch-all handlers stop reading at once.
   */
  public static DataInputStream openResource(String path) throws NullPointerException {
    DataInputStream stream = null;
    try {
      InputStream in = app.getClass().getResourceAsStream(path);
      if (in != null)
        stream = new DataInputStream(in); 
    } catch (Exception exception) {}
    if (stream == null)
      throw new NullPointerException(); 
    return stream;
  }
  
  /**
   * Greedy word wrap: each word is cut just after the first space or newline, added to the current
   * line while it fits, and otherwise starts a new line; words wider than a whole line are split
   * by the inner loop. Lines are collected in one string joined by '\n' while lineCount counts
   * breaks, then split and trimmed. With 5-pixel characters and maxWidth 50, "aaa bbb ccc" gives
   * "aaa " then "aaa bbb " at width 40; "ccc" (15) would reach 55, so the result is {"aaa bbb",
   * "ccc"}.
   */
  public static String[] wrapText(String text, Font font, int maxWidth, int indent) {
    // Fails straight away on null text, before any state changes.
    text.length();
    int lineWidth = 0;
    int lineCount = 0;
    String line = "";
    String result = "";
    // Indentation shrinks the width left for words because every line is padded by indent spaces
    // at the end.
    if (indent > 0)
      maxWidth -= indent * font.charWidth(' '); 
    while (text.length() > 0) {
      int breakAt = text.length();
      for (int n = 0; n < wrapBreakChars.length; n++) {
        int found = text.indexOf(wrapBreakChars[n]);
        if (found < breakAt && found != -1)
          breakAt = found; 
      } 
      String word;
      // No break character left: the rest of the text is the last word.
      if (breakAt == text.length()) {
        word = text.substring(0, breakAt);
        text = "";
      } else {
        word = text.substring(0, breakAt + 1);
        text = text.substring(breakAt + 1, text.length());
      } 
      int wordWidth;
      // Width counts only visible characters; a trailing space is tracked in spaceWidth so it
      // widens the line but cannot make the word itself overflow.
      if (word.length() <= 1) {
        wordWidth = font.charsWidth(word.toCharArray(), 0, word.length());
      } else {
        wordWidth = font.charsWidth(word.trim().toCharArray(), 0, word.trim().length());
      } 
      int spaceWidth = 0;
      if (word.trim().length() != word.length())
        spaceWidth = font.charWidth(' '); 
      // A word joins the line only while it fits and the line has not already been closed by a
      // newline.
      if (lineWidth + wordWidth < maxWidth && line.indexOf('\n') == -1) {
        line = line + word;
        lineWidth += wordWidth + spaceWidth;
        // A word ending in a newline closes the line right after it.
        if (word.indexOf('\n') == word.length() - 1) {
          result = result + line;
          line = "";
          lineCount++;
          lineWidth = 0;
        } 
      } else {
        int splitAt = 0;
        if (wordWidth > maxWidth) {
          // word wider than a line: split after a separator, else after punctuation, else at the last fitting char
          while (word.length() > 1) {
            // Each pass restarts the searches from the line width it began with.
            int startWidth = lineWidth;
            boolean found = false;
            for (int c = 0; lineWidth + font.charWidth(word.charAt(c)) < maxWidth && c < word.length(); c++) {
              lineWidth += font.charWidth(word.charAt(c));
              for (int n = 0; n < separatorChars.length; n++) {
                if (separatorChars[n] == word.charAt(c)) {
                  // splitAt is two past the character so substring(0, splitAt - 1) ends just after
                  // it, keeping the separator on the current line; the last separator that fits
                  // wins.
                  splitAt = c + 2;
                  found = true;
                } 
              } 
            } 
            if (!found) {
              int width = startWidth;
              // Punctuation is searched from splitAt with the same fit rule as separators.
              for (int c = splitAt; width + font.charWidth(word.charAt(c)) < maxWidth && c < word.length(); c++) {
                width += font.charWidth(word.charAt(c));
                for (int n = 0; n < punctuationChars.length; n++) {
                  if (punctuationChars[n] == word.charAt(c)) {
                    splitAt = c + 2;
                    found = true;
                  } 
                } 
              } 
            } 
            // Last resort: split after the last character that still fits.
            if (!found)
              for (int width = startWidth; width + font.charWidth(word.charAt(splitAt)) < maxWidth && splitAt < word.length(); width += font.charWidth(word.charAt(splitAt)), splitAt++) {} 
            // A split only happens when at least one character moves to the current line.
            if (splitAt > 1) {
              line = line + word.substring(0, splitAt - 1);
              word = word.substring(splitAt - 1, word.length());
              wordWidth = font.charsWidth(word.trim().toCharArray(), 0, word.trim().length());
            } 
            // The remainder now fits: close the current line and start the next one with the
            // remainder.
            if (wordWidth < maxWidth) {
              if (line.indexOf('\n') == 0)
                lineCount++; 
              result = result + line;
              if (line.indexOf('\n') == -1 || line.indexOf('\n') == 0)
                result = result + '\n'; 
              line = word;
              lineWidth = wordWidth + spaceWidth;
              lineCount++;
              break;
            } 
            // The remainder is still too wide: close this line and split again on an empty one.
            if (line.indexOf('\n') == 0)
              lineCount++; 
            result = result + line;
            if (line.indexOf("\n") == -1 || line.indexOf('\n') == 0)
              result = result + '\n'; 
            line = "";
            lineCount++;
            lineWidth = 0;
            splitAt = 0;
          } 
        } else {
          // Ordinary overflow: close the pending line unless it is empty, adding a newline only
          // when neither the line nor the word already brings one.
          if (line.length() > 0) {
            result = result + line;
            if (line.indexOf('\n') == -1 && word.indexOf('\n') != 0)
              result = result + '\n'; 
            if (word.indexOf('\n') != 0 || (text.indexOf('\n') == 0 && word.indexOf('\n') == 0) || line.indexOf('\n') != -1)
              lineCount++; 
          } 
          line = word;
          lineWidth = wordWidth + spaceWidth;
        } 
      } 
      // End of text: the pending line is appended because no later word will flush it.
      if (text.length() == 0 && word.length() > 0)
        result = result + line; 
    } 
    // One more slot than counted breaks, since the last line is never followed by a break.
    String[] lines = new String[lineCount + 1];
    String padding = "";
    if (indent > 0)
      for (int n = 0; n < indent; n++)
        padding = padding + ' ';  
    int newline = 0;
    int row;
    // Splits the joined string at each newline, stopping after lineCount + 1 rows or when no
    // newline is left.
    for (row = 0; newline != -1 && lineCount + 1 != row; row++) {
      newline = result.indexOf("\n");
      String part;
      if (newline == -1) {
        part = result.substring(0, result.length());
      } else {
        part = result.substring(0, newline);
      } 
      lines[row] = part.trim();
      if (indent > 0)
        lines[row] = padding + lines[row]; 
      if (newline >= result.length() || newline == -1) {
        result = "";
        break;
      } 
      result = result.substring(newline + 1, result.length());
    } 
    if (lineCount > 0 && result.length() > 0) {
      if (indent > 0) {
        lines[row] = padding + result;
      } else {
        lines[row] = result;
      } 
    } 
    return lines;
  }
  
  /**
   * Returns a value from low to high inclusive, in either argument order; randomRange(5, 2) swaps
   * to 2..5 and adds a non-negative remainder modulo 4.
   */
  public static final int randomRange(int low, int high) {
    if (high == low)
      return low; 
    if (high < low) {
      int swap = low;
      low = high;
      high = swap;
    } 
    return low + (random.nextInt() & 0x7FFFFFFF) % (high - low + 1);
  }
  
  /**
   * Returns 0 to bound - 1, or 0 when bound is not positive.
   */
  public static final int randomInt(int bound) {
    if (bound <= 0)
      return 0; 
    return (random.nextInt() & 0x7FFFFFFF) % bound;
  }
  
  /**
   * Reads resource "c" as a count followed by that many ints; returns null when the resource
   * cannot be opened and a partly filled array when the data ends early.
   */
  public int[] readIntTable() {
    int[] values = null;
    try {
      DataInputStream stream = new DataInputStream(openResource("c"));
      this.colorCount = stream.readInt();
      values = new int[this.colorCount];
      for (int n = 0; n < this.colorCount; n++)
        values[n] = stream.readInt(); 
    } catch (Exception exception) {}
    return values;
  }
  
  /**
   * Starts with three default fonts and replaces them in order from resource "f", a short count
   * followed by one short of bits per font. Bit 0 picks FACE_MONOSPACE and bit 2
   * FACE_PROPORTIONAL, else FACE_SYSTEM; bit 4 SIZE_SMALL and bit 5 SIZE_LARGE, else medium; bits
   * 6 to 8 add bold, italic and underline. A missing or short resource keeps the defaults from
   * that entry on.
   */
  public static Font[] loadFonts() {
    Font[] fonts = new Font[3];
    for (int n = 0; n < 3; n++)
      fonts[n] = Font.getDefaultFont(); 
    try {
      DataInputStream stream = new DataInputStream(openResource("f"));
      short count = stream.readShort();
      for (int n = 0; n < count; n++) {
        short bits = stream.readShort();
        int face = 0;
        int size = 0;
        int style = 0;
        if ((bits >> 0 & 0x1) == 1) {
          face = 32;
        } else if ((bits >> 2 & 0x1) == 1) {
          face = 64;
        } 
        if ((bits >> 4 & 0x1) == 1) {
          size = 8;
        } else if ((bits >> 5 & 0x1) == 1) {
          size = 16;
        } 
        if ((bits >> 6 & 0x1) == 1)
          style = 1; 
        if ((bits >> 7 & 0x1) == 1)
          style |= 0x2; 
        if ((bits >> 8 & 0x1) == 1)
          style |= 0x4; 
        fonts[n] = Font.getFont(face, style, size);
      } 
    } catch (Exception exception) {}
    return fonts;
  }
  
  /**
   * Opens the store "RECSTR" + id without creating it; any failure means absent, otherwise the
   * store is closed again.
   */
  public static final boolean recordExists(int id) {
    RecordStore recordStore;
    try {
      recordStore = RecordStore.openRecordStore("RECSTR" + id, false);
    } catch (Exception exception) {
      return false;
    } 
    if (recordStore != null)
      try {
        recordStore.closeRecordStore();
      } catch (Exception exception) {} 
    return true;
  }
  
  /**
   * Removes record 1 and then the whole store; does nothing when the store is absent.
   */
  public static final void deleteRecord(int id) {
    if (!recordExists(id))
      return; 
    try {
      RecordStore recordStore = RecordStore.openRecordStore("RECSTR" + id, false);
      if (recordStore.getNumRecords() == 1)
        recordStore.deleteRecord(1); 
      recordStore.closeRecordStore();
      RecordStore.deleteRecordStore("RECSTR" + id);
    } catch (Exception exception) {}
  }
  
  /**
   * Returns record 1 of store "RECSTR" + id, or null with lastStatus -1 when the store or record
   * cannot be read.
   */
  public static final byte[] readRecord(int id) {
    lastStatus = -1;
    RecordStore recordStore = null;
    byte[] data;
    try {
      recordStore = RecordStore.openRecordStore("RECSTR" + id, false);
      data = recordStore.getRecord(1);
      lastStatus = 0;
    } catch (Exception exception) {
      data = null;
      lastStatus = -1;
    } 
    if (recordStore != null)
      try {
        recordStore.closeRecordStore();
      } catch (Exception exception) {} 
    return data;
  }
  
  /**
   * Writes data as record 1, creating the store when needed. An empty store first gets a one-byte
   * record so setRecord(1, ...) has something to replace. The write needs free space of twice the
   * data length, so saving the 7-byte settings needs 14 bytes free; otherwise lastStatus becomes
   * -2 and nothing is written. Returns lastStatus.
   */
  public static final int writeRecord(int id, byte[] data) {
    lastStatus = 0;
    RecordStore recordStore = null;
    boolean created = false;
    try {
      recordStore = RecordStore.openRecordStore("RECSTR" + id, true);
      if (recordStore.getNumRecords() < 1) {
        recordStore.addRecord(data, 0, 1);
        created = true;
      } 
      if (recordStore.getSizeAvailable() < data.length * 2) {
        lastStatus = -2;
      } else {
        recordStore.setRecord(1, data, 0, data.length);
        // The store now holds real data, so it must survive the cleanup below.
        created = false;
      } 
    } catch (RecordStoreNotFoundException recordStoreNotFoundException) {
      lastStatus = -2;
    } catch (Exception exception) {
      lastStatus = -1;
    } 
    if (recordStore != null)
      try {
        recordStore.closeRecordStore();
        // drop a store that was created but could not be filled
        if (created)
          deleteRecord(id); 
      } catch (Exception exception) {} 
    return lastStatus;
  }
  
  /**
   * Reuses one buffer and one DataOutputStream across saves; the stream stays wrapped around the
   * same buffer.
   */
  public static void resetWriteBuffer() {
    if (writeBuffer == null) {
      writeBuffer = new ByteArrayOutputStream();
    } else {
      writeBuffer.reset();
    } 
    if (writer == null)
      writer = new DataOutputStream(writeBuffer); 
  }
  
  /**
   * Saves whatever has been written since resetWriteBuffer as record id; an empty buffer writes
   * nothing.
   */
  public static void flushWriteBuffer(int id) {
    if (writeBuffer != null) {
      byte[] data = writeBuffer.toByteArray();
      if (data.length > 0)
        writeRecord(id, data); 
    } 
  }
  
  /**
   * Clears the write buffer too, then exposes record id through reader; when the record is
   * missing, reader keeps its previous stream.
   */
  public static void openReadBuffer(int id) {
    resetWriteBuffer();
    byte[] data = readRecord(id);
    if (data != null) {
      readBuffer = new ByteArrayInputStream(data);
      reader = new DataInputStream(readBuffer);
    } 
  }
  
  /**
   * Parses "/ldf": one skipped byte, the mode, a length-prefixed default language name and, for
   * mode 3, a count of length-prefixed key and value pairs. Returns 0 on success and -1 when the
   * file is absent or unreadable. Lengths are read as signed bytes, so a length above 127 makes
   * the parse fail.
   */
  public static int loadLangHeader() {
    InputStream in;
    try {
      in = app.getClass().getResourceAsStream("/ldf");
    } catch (Exception exception) {
      return -1;
    } 
    if (in == null)
      return -1; 
    try {
      in.read();
      langMode = (byte)in.read();
      byte[] name = new byte[(byte)in.read()];
      in.read(name);
      defaultLang = new String(name);
      if (langMode == 3) {
        byte count = (byte)in.read();
        langTable = new String[count][2];
        for (int n = 0; n < count; n++) {
          byte[] key = new byte[(byte)in.read()];
          in.read(key);
          langTable[n][0] = new String(key);
          byte[] value = new byte[(byte)in.read()];
          in.read(value);
          langTable[n][1] = new String(value);
        } 
      } 
    } catch (Exception exception) {
      try {
        in.close();
      } catch (Exception exception1) {}
      return -1;
    } 
    try {
      in.close();
      return 0;
    } catch (Exception exception) {
      return -1;
    } 
  }
  
  /**
   * Chooses currentLang from langMode and then loads the string files. In mode 3 an unmatched code
   * leaves currentLang unchanged. Mode 0 returns -1 without loading anything.
   */
  public static int resolveLang(String langCode) {
    int result = 0;
    switch (langMode) {
      case 0:
        result = -1;
        break;
      case 1:
        currentLang = defaultLang;
        break;
      case 2:
        currentLang = langCode;
        break;
      case 3:
        boolean searching = true;
        for (int n = 0; n < langTable.length && searching; n++) {
          if (langTable[n][0].compareTo(langCode) == 0) {
            currentLang = langTable[n][1];
            searching = false;
          } 
        } 
        break;
    } 
    if (result != -1)
      result = loadResources(); 
    return result;
  }
  
  /**
   * Walks every file: loads those the flags require and drops loaded ones that are neither eager
   * nor marked in resourceLoaded. Stops with -1 at the first file that fails to load.
   */
  public static int loadResources() {
    int result = 0;
    for (int n = 0; n < resourceNames.length; n++) {
      if (resourceStrings[n] == null) {
        if ((resourceFlags[n] == 1 || (resourceFlags[n] != 0 && resourceLoaded[n])) && loadResourceFile(n) == -1)
          return -1; 
      } else if (resourceFlags[n] != 1 && !resourceLoaded[n]) {
        resourceStrings[n] = null;
      } 
    } 
    return result;
  }
  
  /**
   * Reads one language file: a two-byte little-endian total length that includes itself, then the
   * body. Header bytes 0x10 0x01 give 0x0110 = 272, so 270 body bytes are read. Body byte 0 is the
   * encoding and bytes 1 and 2 the little-endian string count; readStringEntry decodes each string
   * while currentResource points at the body. A short read leaves an empty array and returns -1.
   */
  public static int loadResourceFile(int index) {
    InputStream in = null;
    int result = 0;
    try {
      if (currentLang == null)
        currentLang = defaultLang; 
      String path = "/" + currentLang + "." + resourceNames[index] + "." + "lng";
      in = app.getClass().getResourceAsStream(path);
      if (in == null) {
        result = -1;
      } else {
        byte[] header = new byte[2];
        in.read(header, 0, 2);
        int size = ((header[1] & 0xFF) << 8 | header[0] & 0xFF) - 2;
        if (size < 0) {
          result = -1;
        } else {
          byte[] data = new byte[size];
          if (in.read(data) != size) {
            resourceStrings[index] = new String[0];
            result = -1;
          } else {
            int count = (data[2] & 0xFF) << 8 | data[1] & 0xFF;
            currentResource = data;
            resourceStrings[index] = new String[count];
            for (int n = 0; n < count; n++)
              resourceStrings[index][n] = readStringEntry(n); 
          } 
        } 
      } 
    } catch (Exception exception) {
    
    } finally {
      try {
        in.close();
      } catch (Exception exception) {}
      // Cleared on every path so later readStringEntry calls cannot see a stale body.
      currentResource = null;
    } 
    return result;
  }
  
  /**
   * Decodes entry index from currentResource. After the index is shifted by one, the 16-bit
   * little-endian word at offset + 1 is the start and the one at offset + 3 the end, both
   * positions in the body; entry 0 takes its start from bytes 3 and 4 and its end from bytes 5 and
   * 6, the same word that starts entry 1. Returns "" for offsets past the body.
   */
  public static String readStringEntry(int index) {
    String str = "";
    if (langMode == 0)
      return "null_3"; 
    index++;
    int offset = index * 2;
    if (offset >= 0 && offset < currentResource.length) {
      int end = (currentResource[offset + 4] & 0xFF) << 8 | currentResource[offset + 3] & 0xFF;
      int start = (currentResource[offset + 2] & 0xFF) << 8 | currentResource[offset + 1] & 0xFF;
      if (start >= currentResource.length)
        return ""; 
      byte[] bytes = new byte[end - start];
      System.arraycopy(currentResource, start, bytes, 0, bytes.length);
      // first byte is the encoding: 0 = single bytes, 1 = UTF-16 little endian, 2 = UTF-8
      switch (currentResource[0]) {
        case 0:
          // Carriage returns become newlines here and in the other cases so wrapText breaks on
          // them.
          str = (new String(bytes, 0, bytes.length)).replace('\r', '\n');
          break;
        case 1: {
          StringBuffer buffer = new StringBuffer(bytes.length / 2);
          for (int n = 0; n < bytes.length - 1; n += 2)
            buffer.append((char)((bytes[n + 1] & 0xFF) << 8 | bytes[n] & 0xFF)); 
          str = buffer.toString().replace('\r', '\n');
          break;
        } 
        case 2: {
          // readUTF expects a two-byte big-endian length before the bytes, so one is built in
          // front of the copy.
          byte[] utf = new byte[bytes.length + 2];
          utf[0] = (byte)(bytes.length >>> 8);
          utf[1] = (byte)bytes.length;
          System.arraycopy(bytes, 0, utf, 2, bytes.length);
          try {
            str = (new DataInputStream(new ByteArrayInputStream(utf))).readUTF().replace('\r', '\n');
          } catch (Exception exception) {}
          break;
        } 
      } 
      return str;
    } 
    return "";
  }
  
  /**
   * Splits id into file (bits 16 to 23) and entry (low 16 bits); 65536 + 6 reads entry 6 of file
   * 1. An unloaded file with flag 4 is loaded and the lookup repeated once; any other miss gives
   * "".
   */
  public static String getString(int id) {
    String str = "";
    int index = id & 0xFFFF;
    int file = (id & 0xFF0000) >> 16;
    if (resourceStrings != null && file >= 0 && file < resourceStrings.length) {
      if (resourceStrings[file] == null) {
        if (resourceFlags[file] == 4) {
          loadResourceFile(file);
          if (resourceStrings[file] != null)
            str = getString(id); 
        } 
      } else if (index >= 0 && index < resourceStrings[file].length && resourceStrings[file][index] != null) {
        str = resourceStrings[file][index];
      } 
    } 
    return str;
  }
  
  /**
   * Gives slot a player for its track. A slot that already has a file keeps it; otherwise another
   * slot holding the same file shares its player, and only then is "/" + two-digit file number +
   * extension opened, so file 7 of format 0 becomes "/07.mid". Each step catches its own exception
   * so later steps still run. When no player results, every slot using that file is cleared and
   * the load retried, at most three tries in all.
   */
  public static void loadPlayer(int slot) {
    if (slot < 0)
      return; 
    int trackId = trackTable[slot][0];
    int fileNumber = trackTable[slot][1];
    int format = trackTable[slot][2];
    boolean needsLoad = true;
    if (playerState[slot][1] != -1)
      needsLoad = false; 
    if (needsLoad)
      // reuse a player already created for the same file
      for (int n = 0; n < trackCount; n++) {
        if (playerState[n][1] == fileNumber) {
          needsLoad = false;
          playerState[slot][0] = trackId;
          playerState[slot][1] = playerState[n][1];
          playerState[slot][2] = n;
          break;
        } 
      }  
    if (needsLoad) {
      String prefix = "";
      if (fileNumber < 10)
        prefix = "0"; 
      String path = "/" + prefix + fileNumber + mediaExtensions[format];
      String mimeType = mediaMimeTypes[format];
      InputStream in = null;
      try {
        in = app.getClass().getResourceAsStream(path);
      } catch (Exception exception) {}
      try {
        in.available();
        players[slot] = Manager.createPlayer(in, mimeType);
      } catch (Exception exception) {}
      Player player = (Player)players[slot];
      try {
        player.realize();
      } catch (Exception exception) {}
      try {
        player.prefetch();
      } catch (Exception exception) {}
      try {
        player.addPlayerListener(app);
      } catch (Exception exception) {}
      players[slot] = player;
      playerState[slot][0] = trackId;
      playerState[slot][2] = slot;
      playerState[slot][1] = fileNumber;
      try {
        in.close();
      } catch (Exception exception) {}
    } 
    // The player is looked up through the shared index, so a slot that borrows another slot's
    // player is checked against that player.
    if (players[playerState[slot][2]] == null) {
      for (int n = 0; n < trackCount; n++) {
        if (playerState[n][1] == playerState[slot][1]) {
          playerState[n][2] = -1;
          playerState[n][1] = -1;
          playerState[n][0] = -1;
        } 
      } 
      retryCount++;
      if (retryCount <= 2)
        loadPlayer(slot); 
      retryCount = 0;
    } 
  }
  
  /**
   * Starts trackId only if its priority beats every playing track on the same channel (column 8).
   * With a priority-3 effect already playing on its channel, another priority-3 request is
   * refused, while music on channel 1 does not block it. Lower tracks are stopped first, then up
   * to three attempts obtain a player in an accepted state, stopping all tracks between attempts
   * to free players. The player is set to play once; repeats come from handleEndOfMedia.
   */
  public static void startTrack(int trackId) {
    Player player = null;
    int slot = findTrackSlot(trackId);
    int highestPriority = Integer.MIN_VALUE;
    if (slot < 0)
      return; 
    for (int n = 0; n < trackCount; n++) {
      if (playerStatus[n] == 0) {
        int priority = trackTable[n][3];
        if (highestPriority < priority && trackTable[slot][8] == trackTable[n][8])
          highestPriority = priority; 
      } 
    } 
    boolean canStart = false;
    if (slot >= 0)
      canStart = (trackTable[slot][3] > highestPriority); 
    if (canStart) {
      stopConflicting(trackId);
      int playerIndex = playerState[slot][2];
      boolean ready = false;
      while (!ready && stateRetries < 3) {
        if (playerIndex < 0) {
          loadPlayer(slot);
          playerIndex = playerState[slot][2];
        } 
        if (playerIndex >= 0 && players[playerIndex] != null) {
          player = (Player)players[playerIndex];
          if (strictStates) {
            // 200 is REALIZED and 300 PREFETCHED among the Player state constants.
            ready = (player.getState() == 200 || player.getState() == 300);
          } else {
            ready = (player.getState() == 300);
          } 
          if (!ready)
            stopAllTracks(); 
        } 
        stateRetries++;
      } 
      stateRetries = 0;
      if (ready) {
        try {
          int state = player.getState();
          // Skips prefetch when the player is already PREFETCHED or CLOSED (0).
          if (state != 300 && state != 0)
            player.prefetch(); 
        } catch (Exception exception) {
          return;
        } 
        try {
          player.setLoopCount(1);
          // Marked playing before start so that player events arriving during start find the slot.
          playerStatus[slot] = 0;
          player.start();
        } catch (Exception exception) {}
      } 
    } 
  }
  
  /**
   * Stops the player used by trackId's slot and marks the slot stopped. Without flag bit 1 the
   * player is also deallocated and closed and the slot is freed, so the next start must load the
   * file again.
   */
  public static void stopTrack(int trackId) {
    if (trackId < 0)
      return; 
    int slot = findTrackSlot(trackId);
    int playerIndex = playerState[slot][2];
    if (playerIndex < 0)
      return; 
    Player player = (Player)players[playerIndex];
    try {
      if (player.getState() != 0)
        player.stop(); 
    } catch (Exception exception) {}
    playerStatus[slot] = 1;
    if (strictStates)
      try {
        if (player.getState() != 0)
          player.deallocate(); 
      } catch (Exception exception) {} 
    // tracks without the keep flag are released completely
    if ((trackTable[slot][4] >> 1 & 0x1) != 1) {
      try {
        if (player.getState() == 300)
          player.deallocate(); 
        if (player.getState() == 200 || player.getState() == 100)
          player.close(); 
      } catch (Exception exception) {}
      players[slot] = null;
      playerState[slot][0] = -1;
      playerState[slot][1] = -1;
      playerState[slot][2] = -1;
      playerStatus[slot] = -1;
    } 
  }
  
  /**
   * Player event handler. Finds the player's index in players, then the first playing slot that
   * uses that index; events are ignored while muted or when no such slot exists. A stop records
   * the track for resumeTracks; end of media releases the track, marks it ended and hands over to
   * handleEndOfMedia for follow-ups and looping.
   */
  public void playerUpdate(Player player, String event, Object eventData) {
    if (muted)
      return; 
    int playerIndex = -1;
    for (int n = 0; n < trackCount; n++) {
      if (player == (Player)players[n]) {
        playerIndex = n;
        break;
      } 
    } 
    int trackId = -1;
    int slot = -1;
    for (int n = 0; n < trackCount; n++) {
      if (playerIndex == playerState[n][2] && playerStatus[n] == 0) {
        trackId = playerState[n][0];
        slot = findTrackSlot(trackId);
        break;
      } 
    } 
    if (slot < 0)
      return; 
    if (event == "stopped") {
      if (playerStatus[slot] != 0 && playerStatus[slot] != 4)
        return; 
      int resumeId = playerState[slot][0];
      playerResume[slot] = resumeId;
      playerStatus[slot] = 3;
      return;
    } 
    if (event == "endOfMedia") {
      releaseTrack(trackId);
      playerStatus[slot] = 2;
      handleEndOfMedia(slot);
      return;
    } 
  }
  
  /**
   * Rebuilds trackTable from the packaged files and resets every slot. The per-slot arrays are
   * allocated on the first call only, sized by that call's trackCount. Tracks with flag bit 0 are
   * loaded at once, and a MusicThread is started when any track has flag bit 2.
   */
  public static void initPlayers() {
    buildTrackTable();
    trackCount = trackTable.length;
    if (players == null) {
      players = new Object[trackCount];
      playerState = new int[trackCount][4];
      playerStatus = new byte[trackCount];
      playerResume = new int[trackCount];
      playerTimes = new long[trackCount];
      playerSlots = new int[trackCount];
    } 
    for (int n = 0; n < trackCount; n++) {
      playerState[n][0] = -1;
      playerState[n][1] = -1;
      playerState[n][2] = -1;
      playerStatus[n] = -1;
      playerSlots[n] = -1;
      playerResume[n] = -1;
      playerTimes[n] = -1L;
      players[n] = null;
    } 
    System.gc();
    boolean needsThread = false;
    for (int n = 0; n < trackCount; n++) {
      int flags = trackTable[n][4];
      boolean threaded = ((flags >> 2 & 0x1) == 1);
      if ((flags >> 0 & 0x1) == 1 && players[n] == null)
        loadPlayer(n); 
      if (threaded)
        needsThread = true; 
    } 
    if (needsThread && musicThread == null) {
      musicThread = new MusicThread();
      musicThread.start();
    } 
  }
  
  /**
   * Applies the sound settings, picks a random member of the track's group and starts it directly
   * or through MusicThread. Flag bit 3 tracks need setting 1 or 3, other tracks need setting 2 or
   * 3 unless they sit in slot 0, and nothing starts here when setting 0 holds. For a group of ids
   * 4, 5 and 6, any of the three may play, including the one asked for.
   */
  public static void playTrack(int trackId) {
    if (trackId < 0)
      return; 
    int slot = findTrackSlot(trackId);
    if (slot < 0)
      return; 
    int flags = trackTable[slot][4];
    if (((flags >> 3 & 0x1) == 1 && !isSetting(1) && !isSetting(3)) || ((flags >> 3 & 0x1) != 1 && !isSetting(2) && slot != 0 && !isSetting(3)) || isSetting(0))
      return; 
    boolean threaded = ((flags >> 2 & 0x1) == 1);
    int chosen = trackId;
    if (trackTable[slot][5] >= 0) {
      // tracks sharing a group are picked at random
      Vector vector = new Vector(1, 1);
      int group = trackTable[slot][5];
      for (int n = 0; n < trackCount; n++) {
        if (trackTable[slot][5] >= 0 && trackTable[n][5] == group)
          vector.addElement(new Integer(trackTable[n][0])); 
      } 
      int size = vector.size();
      if (size > 1)
        chosen = ((Integer)vector.elementAt(randomInt(size))).intValue(); 
    } 
    if (threaded) {
      if (!MusicThread.ready) {
        musicThread = new MusicThread();
        musicThread.start();
      } 
      MusicThread.playTrack(chosen);
    } else {
      playTrackIfNotMuted(chosen);
    } 
    // A slot not yet confirmed playing is marked requested, which stopConflicting and pauseTracks
    // treat like playing.
    if (playerStatus[slot] != 0)
      playerStatus[slot] = 4; 
  }
  
  /**
   * Stops tracks on trackId's channel that rank below it and are playing or requested, and ended
   * tracks on that channel. A track with flag bit 4 is stopped only when its loop bit and the new
   * track's exclusive bit are both set or both clear.
   */
  public static void stopConflicting(int trackId) {
    int slot = findTrackSlot(trackId);
    if (slot < 0)
      return; 
    int priority = trackTable[slot][3];
    boolean exclusive = ((trackTable[slot][4] >> 5 & 0x1) == 1);
    for (int n = 0; n < trackCount; n++) {
      boolean lower = (trackTable[n][3] < priority);
      if (playerStatus[n] != 0 && playerStatus[n] != 4)
        lower = false; 
      // An ended track is eligible whatever its priority.
      if (playerStatus[n] == 2)
        lower = true; 
      if (lower) {
        int otherId = playerState[n][0];
        int otherFlags = trackTable[n][4];
        boolean looping = ((otherFlags >> 3 & 0x1) == 1);
        boolean matchOnly = ((otherFlags >> 4 & 0x1) == 1);
        boolean stop = false;
        if (matchOnly) {
          if ((looping && exclusive) || (!looping && !exclusive))
            stop = true; 
        } else {
          stop = true;
        } 
        // Tracks on another channel are never stopped here.
        if (findTrackSlot(otherId) >= 0 && trackTable[findTrackSlot(otherId)][8] != trackTable[slot][8])
          stop = false; 
        if (stop)
          requestStop(otherId, trackId); 
      } 
    } 
  }
  
  /**
   * Marks trackId stopped and releases it, unless mixFormats forbids stopping between format 0 and
   * formats 1 or 2 (.mid against .amr or .wav by the mediaExtensions order).
   */
  public static void requestStop(int trackId, int byTrackId) {
    boolean allowed = true;
    int slot = findTrackSlot(trackId);
    if (slot < 0)
      return; 
    if (mixFormats) {
      int format = trackTable[slot][2];
      int otherFormat = trackTable[findTrackSlot(byTrackId)][2];
      if ((format == 0 && (otherFormat == 1 || otherFormat == 2)) || ((format == 1 || format == 2) && otherFormat == 0))
        allowed = false; 
    } 
    if (allowed) {
      playerStatus[slot] = 1;
      releaseTrack(trackId);
    } 
  }
  
  /**
   * Routes the stop to stopTrack or to MusicThread, matching how flag bit 2 routed the start.
   */
  public static void releaseTrack(int trackId) {
    if (trackId < 0)
      return; 
    int slot = findTrackSlot(trackId);
    if (slot < 0)
      return; 
    if ((trackTable[slot][4] >> 2 & 0x1) != 1) {
      stopTrack(trackId);
    } else {
      MusicThread.stopTrack(trackId);
    } 
  }
  
  /**
   * Decides what follows a finished slot. Column 6 equal to 99 ends quietly, a positive value
   * plays that track next, and a looping track that ended plays again or, in a group, picks
   * another member: in group 4, 5, 6 after 5 ends, 4 or 6 is chosen. Returns true when one of
   * these rules applied.
   */
  public static boolean handleEndOfMedia(int slot) {
    boolean handled = false;
    int trackId = playerState[slot][0];
    if (slot >= 0) {
      boolean looping = ((trackTable[slot][4] >> 3 & 0x1) == 1);
      boolean ended = (playerStatus[slot] == 2);
      if (trackTable[slot][6] == 99) {
        playerStatus[slot] = 2;
        return true;
      } 
      if (trackTable[slot][6] > 0) {
        playerStatus[slot] = 2;
        playTrack(trackTable[slot][6]);
        return true;
      } 
      if (looping && ended) {
        int next = trackId;
        if (trackTable[slot][5] >= 0) {
          int group = trackTable[slot][5];
          Vector vector = new Vector(1, 1);
          for (int n = 0; n < trackCount; n++) {
            if (trackTable[slot][5] >= 0 && trackTable[n][5] == group && trackId != trackTable[n][0])
              vector.addElement(new Integer(trackTable[n][0])); 
          } 
          int size = vector.size();
          // With a single other member the random pick is skipped and the same track repeats.
          if (size > 1)
            while (next == trackId)
              next = ((Integer)vector.elementAt(randomInt(size))).intValue();  
        } 
        if (next < 0)
          next = trackTable[slot][0]; 
        playerStatus[slot] = 2;
        playTrack(next);
        handled = true;
      } 
    } 
    return handled;
  }
  
  /**
   * Free slots hold id -1, which releaseTrack ignores.
   */
  public static void stopAllTracks() {
    for (int n = 0; n < trackCount; n++)
      releaseTrack(playerState[n][0]); 
  }
  
  public static void playTrackIfNotMuted(int trackId) {
    if (!muted) {
      startTrack(trackId);
      findTrackSlot(currentTrack);
    } 
  }
  
  /**
   * Clears the mute and restarts one remembered track: that of the status 3 slot with the highest
   * index.
   */
  public static void resumeTracks() {
    muted = false;
    int resumeId = -1;
    for (int n = 0; n < trackCount; n++) {
      if (playerStatus[n] == 3) {
        int id = playerResume[n];
        if (id > -1)
          resumeId = id; 
      } 
    } 
    if (resumeId > -1)
      playTrack(resumeId); 
  }
  
  /**
   * Mutes and releases every playing or requested track, remembering for resumeTracks those with
   * flag bit 3 or 5 and track id 0.
   */
  public static void pauseTracks() {
    if (!muted)
      System.currentTimeMillis(); 
    muted = true;
    for (int n = 0; n < trackCount; n++) {
      if (playerStatus[n] == 0 || playerStatus[n] == 4) {
        int trackId = playerState[n][0];
        releaseTrack(trackId);
        if ((trackTable[findTrackSlot(trackId)][4] >> 3 & 0x1) == 1 || (trackTable[findTrackSlot(trackId)][4] >> 5 & 0x1) == 1 || trackId == 0) {
          playerResume[n] = trackId;
          playerStatus[n] = 3;
        } 
      } 
    } 
  }
  
  /**
   * Prefers the slot currently loaded with trackId, then the table row with that id; returns -1
   * when neither exists.
   */
  public static int findTrackSlot(int trackId) {
    int slot = -1;
    for (int n = 0; n < trackCount; n++) {
      if (playerState[n][0] == trackId) {
        slot = n;
        break;
      } 
    } 
    if (slot == -1) {
      for (int n = 0; n < trackCount; n++) {
        if (trackTable[n][0] == trackId)
          return n; 
      } 
      return slot;
    } 
    return slot;
  }
  
  /**
   * Copies into trackTable only the rows whose sound file is packaged, keeping their order. Slots
   * therefore differ from track ids when files are missing: without "/05.mid", track 6 sits in
   * slot 5.
   */
  private static void buildTrackTable() {
    int found = 0;
    int[][] tracks = {
        { 0, 0, 0, 1, 7, -1, 1, 10800, 1 }, 
        { 1, 1, 0, 1, 15, -1, -1, 75479, 1 }, 
        { 2, 2, 0, 1, 15, -1, -1, 54540, 1 }, 
        { 3, 3, 0, 1, 15, -1, -1, 19595, 1 }, 
        { 4, 4, 0, 1, 15, -1, -1, 52920, 1 }, 
        { 5, 5, 0, 1, 15, -1, -1, 40172, 1 }, 
        { 6, 6, 0, 1, 15, -1, -1, 15276, 1 }, 
        { 7, 7, 0, 1, 15, -1, -1, 10058, 1 }, 
        { 8, 8, 0, 1, 15, -1, -1, 16095, 1 }, 
        { 9, 9, 0, 1, 15, -1, -1, 15009, 1 }, 
        { 10, 10, 0, 1, 15, -1, -1, 18458, 1 }, 
        { 11, 11, 0, 1, 15, -1, -1, 13055, 1 }, 
        { 12, 12, 0, 1, 15, -1, -1, 71995, 1 }, 
        { 13, 13, 0, 1, 15, -1, -1, 50190, 1 }, 
        { 14, 14, 0, 1, 15, -1, -1, 86863, 1 }, 
        { 15, 15, 0, 1, 15, -1, -1, 55932, 1 }, 
        { 16, 16, 0, 1, 15, -1, -1, 59301, 1 }, 
        { 17, 17, 0, 1, 15, -1, -1, 50854, 1 }, 
        { 18, 20, 2, 3, 7, -1, -1, 869, 2 }, 
        { 19, 21, 2, 3, 7, -1, -1, 800, 2 }, 
        { 20, 22, 2, 3, 7, -1, -1, 1083, 2 }, 
        { 21, 23, 2, 2, 7, -1, -1, 584, 2 }, 
        { 22, 24, 2, 3, 7, -1, -1, 1541, 2 }, 
        { 23, 25, 2, 2, 7, -1, -1, 509, 2 }, 
        { 24, 26, 2, 5, 7, -1, -1, 1370, 2 }, 
        { 25, 27, 2, 4, 7, -1, -1, 1291, 2 }, 
        { 26, 28, 2, 4, 7, -1, -1, 1005, 2 }, 
        { 27, 29, 2, 4, 7, -1, -1, 2810, 2 }, 
        { 28, 30, 2, 3, 7, -1, -1, 1346, 2 }, 
        { 29, 31, 2, 3, 7, -1, -1, 788, 2 } };
    int[] present = new int[tracks.length];
    // keep only the tracks whose sound file is packaged
    for (int n = 0; n < tracks.length; n++) {
      String path;
      if (tracks[n][1] < 10) {
        path = "/0" + tracks[n][1] + mediaExtensions[tracks[n][2]];
      } else {
        path = "/" + tracks[n][1] + mediaExtensions[tracks[n][2]];
      } 
      if ("".getClass().getResourceAsStream(path) == null) {
        present[n] = 0;
      } else {
        present[n] = 1;
        found++;
      } 
    } 
    trackTable = new int[found][9];
    int target = 0;
    for (int n = 0; n < tracks.length; n++) {
      if (present[n] == 1) {
        System.arraycopy(tracks[n], 0, trackTable[target], 0, tracks[n].length);
        target++;
      } 
    } 
  }
  
  /**
   * Computes the menu rectangle and adjusts scene tables before loadScene reads them.
   * spriteInfo[5], [29], [137], [149] and [161] are the frame heights of sprites 0, 2, 11, 12 and
   * 13 (index * 12 + 5). Scenes 3, 4, 6, 8, 9, 16 and 17 reach down to the soft keys; the others
   * stop above the floor sprites that drawScene paints there.
   */
  public static void layoutMenu(int scene) {
    viewTop = spriteInfo[5] + 4 * GameCanvas.scaleFactor / GameCanvas.scaleDivisor;
    viewLeft = 5 * GameCanvas.scaleFactor / GameCanvas.scaleDivisor;
    viewRight = GameCanvas.screenWidth - 5 * GameCanvas.scaleFactor / GameCanvas.scaleDivisor;
    viewBottom = GameCanvas.height - spriteInfo[29] - 1;
    if (scene != 6 && scene != 8 && scene != 9 && scene != 16 && scene != 17 && scene != 3 && scene != 4)
      viewBottom = GameCanvas.height - (spriteInfo[137] / 2 + spriteInfo[149]); 
    // Keeps the menu at least half the screen tall, pulling back above the soft keys if that
    // overflows and using nearly the full height when under 24 pixels would remain.
    if (viewBottom - viewTop < GameCanvas.height / 2) {
      viewBottom = viewTop + GameCanvas.height / 2;
      if (viewBottom > GameCanvas.height - 2 - spriteInfo[29]) {
        viewBottom = GameCanvas.height - 2 - spriteInfo[29];
        if (viewBottom - viewTop < 24)
          viewBottom = GameCanvas.height - 2; 
      } 
    } 
    switch (scene) {
      case 1:
        // Without a saved campaign item 0 is hidden (type -1) and item 1 gets target 21; with one,
        // item 0 becomes an action and item 1 gets target 2.
        if (GameCanvas.campaignSaved == 0) {
          sceneData[1][2] = -1;
          sceneData[1][5] = 21;
        } else {
          sceneData[1][2] = 102;
          sceneData[1][5] = 2;
        } 
        // Item 3 of scene 1 shows only when that achievement state is 1.
        if (GameCanvas.achievementState[14][0] == 1) {
          sceneData[1][14] = 102;
        } else {
          sceneData[1][14] = -1;
        } 
        GameCanvas.campaignAfterTutorial = false;
        break;
      case 3:
        // Item 1 of scene 3 is hidden while no records exist.
        if (GameCanvas.bestTimedRecord == 0 && GameCanvas.bestMoney == 0) {
          sceneData[3][6] = -1;
          sceneData[3][5] = -1;
          break;
        } 
        sceneData[3][5] = 1027;
        sceneData[3][6] = 1;
        break;
      case 16:
        // cursor still indexes the scene being left, because loadScene resets it only after
        // layoutMenu; its row's extra offsets the text ids.
        sceneData[16][0] = 143 + sceneData[11][(cursor << 2) + 3];
        sceneData[16][8] = 122 + sceneData[11][(cursor << 2) + 3];
        break;
      case 17:
        // Takes the text id from the extra of the row chosen in scene 10.
        sceneData[17][0] = sceneData[10][(cursor << 2) + 3];
        break;
      case 21:
        GameCanvas.campaignAfterTutorial = true;
        break;
    } 
  }
  
  /**
   * Paints the menu backdrop for every scene: sky, ground band and tiled strip, twinkling stars
   * and, outside scenes 3, 4, 6, 8, 9, 16 and 17, the animated title picture. The title sprite,
   * the items and the soft keys are drawn over it.
   */
  public static void drawScene(Graphics g, int scene) {
    setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);
    switch (scene) {
      default: {
        int groundY = GameCanvas.height - spriteInfo[137] / 2 - spriteInfo[149] - spriteInfo[161];
        g.setColor(2563711);
        g.fillRect(0, 0, GameCanvas.screenWidth, groundY + 1);
        g.setColor(225, 145, 161);
        g.fillRect(0, groundY - 1 + spriteInfo[161], GameCanvas.screenWidth, GameCanvas.height);
        if (spriteInfo[161] > 0)
          for (int x = 0; x <= GameCanvas.screenWidth; x += spriteInfo[160])
            drawSprite(g, x, groundY, 13, 0);  
        for (int n = 0; n < GameCanvas.starCount; n++) {
          if (GameCanvas.starY[n] > 0) {
            int fade;
            // Fade runs from 100 to 0 and back over 25 * timeScale ticks: with timeScale 2, timer
            // 0 gives 100, 25 gives 0 and 50 gives 100 again.
            if (GameCanvas.starTimer[n] < 25 * GameCanvas.timeScale / 2) {
              fade = (25 * GameCanvas.timeScale / 2 - GameCanvas.starTimer[n]) * 100 / (25 * GameCanvas.timeScale / 2);
            } else {
              fade = (GameCanvas.starTimer[n] - 25 * GameCanvas.timeScale / 2) * 100 / (25 * GameCanvas.timeScale / 2);
            } 
            // blend from near white towards the sky colour
            g.setColor(
                (250 * (100 - fade) + 39 * fade) / 100 * 256 * 256 + (
                250 * (100 - fade) + 30 * fade) / 100 * 256 + (
                250 * (100 - fade) + 127 * fade) / 100);
            // A zero-size rectangle plots a single pixel; fade 0 colours it 250, 250, 250 and fade
            // 100 colours it 39, 30, 127.
            g.drawRect(GameCanvas.starX[n], GameCanvas.starY[n], 0, 0);
          } 
        } 
        if (currentScene != 6 && currentScene != 8 && currentScene != 9 && currentScene != 16 && currentScene != 17 && currentScene != 3 && currentScene != 4) {
          int islandY = GameCanvas.height - spriteInfo[137] / 2 - spriteInfo[149];
          drawSprite(g, GameCanvas.screenWidth / 2, islandY, 12, 0);
          int floorY = GameCanvas.height - spriteInfo[137];
          drawSprite(g, GameCanvas.screenWidth / 2 + GameCanvas.floorShakeX, floorY + GameCanvas.floorShakeY, 11, 0);
          // Animation state advances only while not paused, and is initialised when no drifters
          // exist.
          if (!GameCanvas.paused)
            GameLogic.updateTitleAnimation(); 
          if (GameCanvas.drifterCount == 0)
            GameLogic.initTitleAnimation(); 
          for (int n = 0; n < GameCanvas.drifterCount; n++)
            drawSprite(g, GameCanvas.drifterX[n] + GameCanvas.drifterShakeX[n], GameCanvas.drifterY[n] + GameCanvas.drifterShakeY[n], 9, 0); 
          if (GameCanvas.dirX > 0) {
            // Frames with bit 0x4000 come from frameData; 16390 is entry 6, and the cycle term
            // alternates it with entry 7 every timeScale ticks.
            drawSprite(g, GameCanvas.characterX + GameCanvas.characterShakeX - 8 * GameCanvas.scaleFactor / GameCanvas.scaleDivisor, GameCanvas.characterY + GameCanvas.characterShakeY + 12 * GameCanvas.scaleFactor / GameCanvas.scaleDivisor, 8, 
                16390 + GameCanvas.cycleTimer % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
            if (GameCanvas.throwTimer / GameCanvas.timeScale > 16 && GameCanvas.throwTimer / GameCanvas.timeScale <= 20) {
              drawSprite(g, GameCanvas.characterX + GameCanvas.characterShakeX, GameCanvas.characterY + GameCanvas.characterShakeY, 7, 16387);
            } else {
              drawSprite(g, GameCanvas.characterX + GameCanvas.characterShakeX, GameCanvas.characterY + GameCanvas.characterShakeY, 7, 16386);
            } 
          } else {
            drawSprite(g, GameCanvas.characterX + GameCanvas.characterShakeX + 28 * GameCanvas.scaleFactor / GameCanvas.scaleDivisor, GameCanvas.characterY + GameCanvas.characterShakeY + 12 * GameCanvas.scaleFactor / GameCanvas.scaleDivisor, 8, 
                16388 + GameCanvas.cycleTimer % (2 * GameCanvas.timeScale) / GameCanvas.timeScale);
            if (GameCanvas.throwTimer / GameCanvas.timeScale > 15 && GameCanvas.throwTimer / GameCanvas.timeScale <= 20) {
              drawSprite(g, GameCanvas.characterX + GameCanvas.characterShakeX, GameCanvas.characterY + GameCanvas.characterShakeY, 7, 16385);
            } else {
              drawSprite(g, GameCanvas.characterX + GameCanvas.characterShakeX, GameCanvas.characterY + GameCanvas.characterShakeY, 7, 16384);
            } 
          } 
          // The thrown sprite appears on ticks 5 to 19 of throwTimer / timeScale, and sprite 67
          // plays frames 0 to 3 over ticks 1 to 4.
          if (GameCanvas.throwTimer / GameCanvas.timeScale < 20) {
            if (GameCanvas.throwTimer / GameCanvas.timeScale > 4)
              drawSprite(g, GameCanvas.throwX, GameCanvas.throwY, 10, GameCanvas.cycleTimer % (2 * GameCanvas.timeScale) / GameCanvas.timeScale); 
            if (GameCanvas.throwTimer / GameCanvas.timeScale > 0 && images[67] != null && GameCanvas.throwTimer / GameCanvas.timeScale < 5)
              drawSprite(g, GameCanvas.throwX - 5 * GameCanvas.scaleFactor / GameCanvas.scaleDivisor, GameCanvas.throwY - 5 * GameCanvas.scaleFactor / GameCanvas.scaleDivisor, 67, GameCanvas.throwTimer / GameCanvas.timeScale - 1); 
          } 
        } 
        if (spriteInfo[5] > 0)
          drawSprite(g, GameCanvas.screenWidth / 2, 2 * GameCanvas.scaleFactor / GameCanvas.scaleDivisor, 0, 0); 
        drawSceneItems(g);
        drawSoftKeys(g, false, true);
        return;
      } 
    } 
  }
  
  /**
   * Draws one menu item at y, or with g null only measures it, and returns the height it takes.
   * measureItems and drawSceneItems call it with null first, so layout and drawing share the same
   * numbers.
   */
  public static int drawItem(Graphics g, int type, String text, int index, int y, boolean selected, int target, int extra) {
    int height = 0;
    switch (type) {
      // Types 12 and 13 take no space and reset the viewport to the inner area.
      case 12:
        if (g != null) {
          setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);
          setViewport(g, innerLeft, innerTop, innerWidth, innerHeight);
        } 
        break;
      case 13:
        if (g != null) {
          setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);
          setViewport(g, innerLeft, innerTop, innerWidth, innerHeight);
        } 
        break;
      case 50: {
        String[] lines = itemLines[index];
        if (lines != null) {
          int count = lines.length;
          int lineHeight = fontHeight(2);
          // Height is one line of font 2 per wrapped line plus 5 pixels of spacing.
          height = lineHeight * count + 5;
          if (g != null)
            for (int n = 0; n < count; n++) {
              if (y + lineHeight > innerTop && y < innerTop + innerHeight)
                drawText(g, innerLeft + 1, y, lines[n], 2, 0, 3, GameCanvas.colors[2], GameCanvas.colors[3]); 
              y += lineHeight;
            }  
        } 
        break;
      } 
      case 100:
      case 101:
      case 102:
      case 103: {
        int textHeight = fontHeight(1);
        // A row is font 1 plus 6 pixels; 5 more are added after drawing, so a 14-pixel font gives
        // a 20-pixel band and a 25-pixel step.
        height = textHeight + 6;
        if (g != null) {
          int outline = 3;
          int centered = 0;
          int color = GameCanvas.colors[selected ? 6 : 4];
          int shadow = GameCanvas.colors[selected ? 7 : 5];
          int textY = y + (height - textHeight >> 1);
          int indentX = 1;
          boolean highlight = (selected && GameCanvas.isKeyHeld(GameCanvas.KEY_FIRE));
          if (target == 14 || target == 68 || target == 5891 || target == 23 || target == 2565) {
            color = GameCanvas.colors[25];
            shadow = GameCanvas.colors[selected ? 6 : 26];
          } 
          switch (type) {
            case 100:
              if (selected) {
                color = GameCanvas.colors[6];
              } else {
                color = GameCanvas.colors[8];
              } 
              centered = 1;
              outline = 0;
              break;
            case 101:
            case 102:
              centered = 1;
              outline = selected ? 3 : 1;
              break;
            case 103:
              indentX = spriteInfo[16] + 4;
              outline = selected ? 3 : 1;
              break;
          } 
          int anchor;
          if (centered == 1) {
            anchor = 276;
          } else {
            anchor = 273;
          } 
          if (selected) {
            // The highlight band spans the full screen width, so the viewport is widened while it
            // is painted and narrowed again before the text.
            setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);
            int rowHeight = fontHeight(1);
            g.setColor(81, 127, 190);
            g.fillRect(0, y, GameCanvas.screenWidth, rowHeight + 6);
            g.setColor(60, 96, 137);
            g.drawLine(0, y + 1, GameCanvas.screenWidth, y + 1);
            g.drawLine(0, y + rowHeight - 1 + 6, GameCanvas.screenWidth, y + rowHeight - 1 + 6);
            g.setColor(40, 63, 95);
            g.drawLine(0, y, GameCanvas.screenWidth, y);
            g.drawLine(0, y + rowHeight + 6, GameCanvas.screenWidth, y + rowHeight + 6);
            g.setColor(20, 31, 42);
            g.drawLine(0, y - 1, GameCanvas.screenWidth, y - 1);
            g.drawLine(0, y + rowHeight + 1 + 6, GameCanvas.screenWidth, y + rowHeight + 1 + 6);
            setViewport(g, innerLeft, innerTop, innerWidth, innerHeight);
            GameLogic.initEntry(1, innerLeft + indentX, textY, innerWidth - indentX, height, anchor);
            GameLogic.drawEntryText(text, 1, 1, g, outline, color, highlight ? 16776960 : shadow);
          } else {
            GameLogic.initEntry(0, innerLeft + indentX, textY, innerWidth - indentX, height, anchor);
            GameLogic.drawEntryText(text, 0, 1, g, outline, color, shadow);
          } 
          switch (type) {
            case 103: {
              // Centres the check box sprite vertically in the row; frame 0 marks focus, 1 the
              // checked state and 2 a held fire key.
              int boxY = (fontHeight(1) + 6 - spriteInfo[17]) / 2;
              if (selected)
                drawSprite(g, innerLeft, y + boxY, 1, 0); 
              if (checkStates[index] == 1)
                drawSprite(g, innerLeft, y + boxY, 1, 1); 
              if (highlight)
                drawSprite(g, innerLeft, y + boxY, 1, 2); 
              break;
            } 
          } 
        } 
        height += 5;
        break;
      } 
      case 151:
      case 152:
      case 153:
        if (itemLines != null) {
          String[] lines = itemLines[index];
          if (lines != null) {
            int count = lines.length;
            int lineHeight = fontHeight(2);
            height = lineHeight * count + 5;
            if (g != null) {
              int color = GameCanvas.colors[10];
              int align = 0;
              int x = innerLeft;
              if (extra == 12) {
                color = GameCanvas.colors[12];
                align = 1;
                x = innerLeft + (innerWidth >> 1);
              } 
              // All three block types are centred in the inner area.
              if (type == 152 || type == 153 || type == 151) {
                align = 1;
                x = innerLeft + (innerWidth >> 1);
              } 
              for (int n = 0; n < count; n++) {
                if (y + lineHeight > innerTop && y < innerTop + innerHeight)
                  drawText(g, x, y, lines[n], 2, align, 0, color, 0); 
                y += lineHeight;
              } 
            } 
          } 
        } 
        break;
      case 154:
        // The target is a sprite index; its frame height is the item height and the sprite is
        // centred horizontally.
        height = spriteInfo[target * 12 + 5];
        if (g != null)
          drawSprite(g, innerLeft + (innerWidth - spriteInfo[target * 12 + 4]) / 2, y, target, 0); 
        break;
      case 155:
        // A spacer is as tall as its extra value.
        height = extra;
        break;
    } 
    return height;
  }
  
  /**
   * Draws the soft keys and scroll arrows, or with g null only returns the height to reserve. With
   * sprite 2 loaded the keys are images and 0 is returned, since layoutMenu already kept
   * spriteInfo[29] free; otherwise a text bar of font 1 height is drawn. Arrows follow the cursor
   * against the selectable range in scenes with links, and the scroll range otherwise.
   */
  public static int drawSoftKeys(Graphics g, boolean unused, boolean showArrows) {
    boolean canScrollUp = false;
    boolean canScrollDown = false;
    if (countLinks(currentScene) > 0) {
      if (cursor > firstSelectable)
        canScrollUp = true; 
      if (cursor < lastSelectable)
        canScrollDown = true; 
    } else {
      if (scrollY > -(contentHeight - innerHeight))
        canScrollDown = true; 
      if (scrollY < 0)
        canScrollUp = true; 
    } 
    int barHeight;
    if (images[2] != null) {
      int keyHeight = spriteInfo[29];
      int barY = GameCanvas.height - keyHeight;
      barHeight = 0;
      if (g != null) {
        short keyWidth = spriteInfo[28];
        if (leftCmdAction != -1 && leftCmdIcon != -1)
          drawSprite(g, 0, barY, 2, leftCmdIcon); 
        if (rightCmdAction != -1 && rightCmdIcon != -1)
          drawSprite(g, GameCanvas.screenWidth - keyWidth, barY, 2, rightCmdIcon); 
        if (showArrows) {
          short arrowHeight = spriteInfo[41];
          int contentRight = innerLeft + innerWidth;
          // Arrows sit centred in the margin to the right of the inner area.
          int arrowX = contentRight + (GameCanvas.screenWidth - contentRight >> 1);
          int arrowY = innerTop + (innerHeight >> 1);
          if (canScrollUp)
            drawSprite(g, arrowX, arrowY - (arrowHeight >> 1) - 1, 3, GameCanvas.isKeyHeld(GameCanvas.KEY_UP) ? 2 : 0); 
          if (canScrollDown)
            drawSprite(g, arrowX, arrowY + (arrowHeight >> 1) + 1, 3, GameCanvas.isKeyHeld(GameCanvas.KEY_DOWN) ? 3 : 1); 
        } 
      } 
    } else {
      barHeight = fontHeight(1);
      int barY = GameCanvas.height - barHeight;
      if (g != null) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.height);
        g.setColor(GameCanvas.colors[0]);
        g.fillRect(0, barY, GameCanvas.screenWidth, barHeight);
        if (leftCmdAction != -1 && leftCmdText != null)
          drawText(g, 0, barY, leftCmdText, 1, 0, 3, GameCanvas.colors[2], GameCanvas.colors[3]); 
        if (rightCmdAction != -1 && rightCmdText != null)
          drawText(g, GameCanvas.screenWidth, barY, rightCmdText, 1, 2, 3, GameCanvas.colors[2], GameCanvas.colors[3]); 
      } 
    } 
    return barHeight;
  }
  
  /**
   * Runs the menu action in the low byte of action with the next byte as its parameter: 1027
   * (0x0403) is action 3 on scene 4.
   */
  static void runAction(int action, int argument) {
    // low byte selects the action, the next byte is its parameter
    switch (action & 0xFF) {
      case 1:
        activateItem();
        break;
      case 2:
        popSceneReturn();
        break;
      case 3:
        // Saves scene, cursor and scroll for a later popSceneReturn, in the order it pops them.
        if (stackEnabled && currentScene != -1) {
          sceneStack.push(new Integer(currentScene));
          sceneStack.push(new Integer(cursor));
          sceneStack.push(new Integer(scrollY));
        } else {
          sceneStack.removeAllElements();
          enableStack();
        } 
        // The second byte names the scene to enter.
        enterScene(action >> 8 & 0xFF);
        break;
      case 4:
        disableStack();
        GameCanvas.setGameState(action >> 8 & 0xFF);
        break;
      case 5:
        new DialogState(canvas, action >> 8 & 0xFF, -1);
        disableStack();
        break;
      case 6:
        stopAllTracks();
        sceneStack.removeAllElements();
        enableStack();
        enterScene(0);
        break;
      case 7:
        if (sceneStack.size() > 0) {
          // Back goes to the previous scene when there is one, otherwise resumes play through
          // action 12.
          runAction(2, 0);
          break;
        } 
        runAction(12, 0);
        break;
      case 10:
        if (GameCanvas.paused)
          canvas.resume(); 
        disableStack();
        break;
      case 11:
        GameCanvas.setGameState(3);
        app.destroyApp(false);
        break;
      case 12:
        canvas.resume();
        disableStack();
        break;
      case 13:
        if (GameCanvas.level == 32)
          GameLogic.saveTimedRecord(); 
        stopAllTracks();
        GameCanvas.pausedState = -1;
        playTrack(1);
        sceneStack.removeAllElements();
        enterScene(0);
        enableStack();
        break;
      case 14:
        if (GameCanvas.moreGamesMenu != null) {
          disableStack();
          GameCanvas.setGameState(7);
          GameCanvas.moreGamesMenu.onAction();
        } 
        break;
      case 15:
        // Saves the settings, returns to the previous menu and restarts the current music if a
        // mode allowing it is on.
        saveSettings();
        popSceneReturn();
        stopAllTracks();
        if (!isSetting(1) && !isSetting(3))
          break; 
        switch (GameCanvas.pausedState) {
          case 32:
            if (isSetting(3))
              playTrack(GameCanvas.musicTrack); 
            if (isSetting(1))
              playTrack(GameCanvas.musicTrack); 
            return;
          default:
            playTrack(GameCanvas.musicTrack);
            return;
        } 
      case 16:
        // Discards unsaved changes by reloading the stored settings before going back.
        loadSettings();
        popSceneReturn();
        break;
      case 17:
        // With every sound mode off, mode 1 is switched on before entering the main scene.
        if (isSetting(0)) {
          setSetting(1, 1);
          saveSettings();
        } 
        enterScene(0);
        playTrack(0);
        GameCanvas.clearPressedKeys();
        break;
      case 18:
        // Setting 0 switches every sound mode off.
        setSetting(0, 1);
        saveSettings();
        enterScene(0);
        GameCanvas.clearPressedKeys();
        break;
      case 40:
        disableStack();
        GameCanvas.newCampaign = true;
        if (GameCanvas.islandReached < 1)
          GameCanvas.islandReached = 1; 
        GameCanvas.currentWorld = 1;
        GameCanvas.currentStage = 1;
        GameCanvas.tutorialMode = false;
        GameCanvas.campaignMode = true;
        GameCanvas.timedMode = false;
        GameCanvas.skipRoundEnd = false;
        GameCanvas.bonusGame = false;
        GameCanvas.setGameState(128);
        break;
      case 41:
        GameCanvas.newCampaign = false;
        GameCanvas.campaignMode = true;
        GameCanvas.tutorialMode = false;
        GameCanvas.skipRoundEnd = false;
        GameCanvas.timedMode = false;
        GameCanvas.bonusGame = false;
        GameLogic.loadProgress();
        disableStack();
        GameCanvas.setGameState(128);
        break;
      case 51:
        GameLogic.saveProgress();
        runAction(13, 0);
        break;
      case 52:
        GameLogic.saveProgress();
        break;
      case 53:
        GameCanvas.bestMoney = 0;
        GameCanvas.bestScore = 0;
        GameCanvas.bestGap = 0;
        GameCanvas.bestTimedRecord = 0;
        GameCanvas.bestTimedSlot = 0;
        for (int n = 0; n < 7; n++)
          GameCanvas.timedRecords[n] = 0; 
        GameLogic.saveProgress();
        popSceneReturn();
        break;
      case 63:
        disableStack();
        GameCanvas.campaignMode = false;
        GameCanvas.skipRoundEnd = false;
        GameCanvas.bonusGame = false;
        GameCanvas.timedMode = false;
        GameCanvas.tutorialMode = true;
        GameCanvas.level = 31;
        GameLogic.allocFishTypes();
        GameLogic.initHand();
        GameLogic.initShop();
        GameLogic.initLevelTable();
        GameCanvas.boatSelection = 0;
        if (GameCanvas.islandReached < 1)
          GameCanvas.islandReached = 1; 
        GameCanvas.currentWorld = 1;
        GameCanvas.currentStage = 1;
        GameCanvas.itemCounts[10] = 1;
        GameCanvas.itemCounts[2] = 99;
        GameCanvas.setLevel(GameCanvas.level);
        GameCanvas.setGameState(17);
        break;
      case 65:
        disableStack();
        GameCanvas.campaignMode = false;
        GameCanvas.skipRoundEnd = false;
        GameCanvas.timedMode = true;
        GameCanvas.tutorialMode = false;
        GameCanvas.bonusGame = false;
        GameCanvas.level = 32;
        disableStack();
        GameCanvas.setGameState(128);
        break;
      case 66:
        disableStack();
        GameCanvas.setGameState(69);
        break;
      case 67:
        disableStack();
        GameCanvas.campaignMode = false;
        GameCanvas.timedMode = false;
        GameCanvas.tutorialMode = false;
        GameCanvas.skipRoundEnd = false;
        GameCanvas.bonusGame = true;
        // Picks a level from 1 to 30.
        GameCanvas.level = (byte)(randomInt(30) + 1);
        GameLogic.allocFishTypes();
        GameLogic.initHand();
        GameLogic.initShop();
        GameLogic.initLevelTable();
        GameLogic.loadBoatStats((short)1);
        GameCanvas.boatSelection = 0;
        GameCanvas.itemCounts[11] = 1;
        GameCanvas.setLevel(GameCanvas.level);
        GameCanvas.setGameState(17);
        break;
    } 
  }
  
  public static void restartTextScroll() {
    GameLogic.setEntryScroll(0, 0, 0);
    GameLogic.setEntryScroll(1, -2, 0);
    GameLogic.setEntryScroll(4, 0, -1);
  }
  
  public static String[] buildMessage(int message, Font font, int width) {
    String[] lines = null;
    switch (message) {
      case 1: {
        char[] date = new String("27-03-2009").toCharArray();
        lines = wrapText("(c) 20" + date[8] + date[9] + ",\n" + getString(92) + "\n" + getString(1) + "\n" + 
            app.getAppProperty("MIDlet-Version"), font, width, 0);
        break;
      } 
      case 2:
        lines = wrapText(getString(38) + ": " + getString(26) + "\n\n" + 
            getString(39) + ": " + getString(27) + "\n\n" + 
            getString(36) + ": " + getString(25) + "\n\n" + 
            getString(44) + ": " + getString(31) + "\n\n" + 
            getString(42) + ": " + getString(30) + "\n\n" + 
            getString(40) + ": " + getString(35) + "\n\n" + 
            getString(37) + ": " + getString(32) + "\n\n" + 
            getString(53) + ": " + getString(29) + "\n\n" + 
            getString(54) + ": " + getString(28) + "\n\n" + 
            getString(41) + ": " + getString(75), font, width, 0);
        break;
      case 3: {
        String str = "" + getString(65666) + "\n\n";
        str = str + getString(65669) + "\n" + GameCanvas.bestMoney + "\n\n";
        str = str + getString(65668) + "\n" + GameCanvas.bestScore + "\n\n";
        str = str + getString(65667) + "\n" + GameCanvas.bestGap + "\n\n";
        str = str + getString(88);
        for (int n = 0; n < 7; n++)
          str = str + "\n\n" + getString(3 + n) + "\n" + GameCanvas.timedRecords[n]; 
        lines = wrapText(str, font, width, 0);
        break;
      } 
    } 
    return lines;
  }
  
  public static void enableStack() {
    if (!stackEnabled)
      stackEnabled = true; 
  }
  
  public static void disableStack() {
    if (stackEnabled)
      stackEnabled = false; 
  }
  
  public static void doNothing() {}
  
  /**
   * Reports an option as 1 (checked) or 2 (unchecked) for check box items. Options 3 and 4 show
   * setting 4 on and off, option 7 shows setting 3, and unknown options are unchecked.
   */
  public static byte optionState(int option) {
    int state = 2;
    switch (option) {
      case 0:
        if (isSetting(0))
          state = 1; 
        break;
      case 1:
        if (isSetting(1))
          state = 1; 
        break;
      case 2:
        if (isSetting(2))
          state = 1; 
        break;
      case 3:
        if (isSetting(4))
          state = 1; 
        break;
      case 4:
        if (!isSetting(4))
          state = 1; 
        break;
      case 7:
        if (isSetting(3))
          state = 1; 
        break;
    } 
    return (byte)state;
  }
  
  /**
   * Acts only on value 1, the value activateItem passes, so checking an entry is what switches its
   * setting.
   */
  public static void applyOption(int option, int value) {
    switch (option) {
      case 0:
        if (value == 1)
          setSetting(0, 1); 
        break;
      case 1:
        if (value == 1)
          setSetting(1, 1); 
        break;
      case 2:
        if (value == 1)
          setSetting(2, 1); 
        break;
      case 3:
        if (value == 1)
          setSetting(4, 1); 
        break;
      case 4:
        if (value == 1)
          setSetting(4, 0); 
        break;
      case 7:
        if (value == 1) {
          setSetting(3, 1);
          mixFormats = true;
        } 
        break;
    } 
  }
  
  /**
   * Counts four-int rows; trailing ints short of a full row are ignored.
   */
  static int countItems(int scene) {
    int count = 0;
    int rows = sceneData[scene].length / 4;
    int offset = 0;
    for (int n = 0; n < rows; n++) {
      offset += 4;
      count++;
    } 
    return count;
  }
  
  /**
   * Counts items with types 100 to 199, the range the cursor may stop on.
   */
  static int countSelectable(int scene) {
    int count = 0;
    int[] items = sceneData[scene];
    int rows = items.length / 4;
    int offset = 0;
    for (int n = 0; n < rows; n++) {
      int type = items[offset + 2];
      offset += 4;
      if (type > 99 && type < 200)
        count++; 
    } 
    return count;
  }
  
  /**
   * Counts items with types 100 to 149; their presence gives a scene a default select key and
   * cursor-based arrows.
   */
  static int countLinks(int scene) {
    int count = 0;
    int[] items = sceneData[scene];
    int rows = items.length / 4;
    int offset = 0;
    for (int n = 0; n < rows; n++) {
      int type = items[offset + 2];
      offset += 4;
      if (type > 99 && type < 150)
        count++; 
    } 
    return count;
  }
  
  static String getItemText(int scene, int item) {
    String str = "";
    int textId = sceneData[scene][(item << 2) + 0];
    if (textId >= 0)
      str = getString(textId); 
    return str;
  }
  
  /**
   * Returns the first item with a selectable type, or -1 when there is none.
   */
  static int findFirstSelectable(int scene) {
    int result = -1;
    countItems(scene);
    int[] items = sceneData[scene];
    boolean done = false;
    for (int n = 0; !done; n++) {
      int offset = (n << 2) + 2;
      if (offset <= items.length) {
        int type = items[offset];
        if (type > 99 && type < 200) {
          result = n;
          done = true;
        } 
      } else {
        done = true;
      } 
    } 
    return result;
  }
  
  static int findLastSelectable(int scene) {
    int result = -1;
    int[] items = sceneData[scene];
    for (int n = items.length / 4 - 1; n >= 0; n--) {
      int type = items[(n << 2) + 2];
      if (type > 99 && type < 200) {
        result = n;
        break;
      } 
    } 
    return result;
  }
  
  /**
   * Returns the row whose text id equals textId, or -1 for an unknown scene or no match.
   */
  static int findItemByText(int scene, int textId) {
    if (scene < 0 || scene >= sceneData.length)
      return -1; 
    int[] items = sceneData[scene];
    for (int n = 0; n < items.length; n += 4) {
      if (items[n + 0] == textId)
        return n / 4; 
    } 
    return -1;
  }
  
  /**
   * Inserts a four-int item before row position, replacing the scene array; position equal to the
   * row count appends. With three rows and position 1, rows 1 and 2 move to 2 and 3.
   */
  static void insertItem(int scene, int position, int textId, int target, int type, int extra) {
    if (scene < 0 || scene >= sceneData.length)
      return; 
    int[] items = sceneData[scene];
    int offset = position * 4;
    if (offset < 0 || offset > items.length)
      return; 
    int[] grown = new int[items.length + 4];
    if (offset == 0) {
      System.arraycopy(items, 0, grown, 4, items.length);
    } else if (offset == items.length) {
      System.arraycopy(items, 0, grown, 0, items.length);
    } else {
      System.arraycopy(items, 0, grown, 0, offset);
      System.arraycopy(items, offset, grown, offset + 4, items.length - offset);
    } 
    grown[offset + 0] = textId;
    grown[offset + 1] = target;
    grown[offset + 2] = type;
    grown[offset + 3] = extra;
    sceneData[scene] = grown;
  }
  
  /**
   * Moves the highlight to the next selectable row, wrapping to row 0 with an immediate scroll
   * reset and recursing past rows outside 100 to 199. On a text block it scrolls one font 2 line
   * instead and moves on only when drawSceneItems reported a selectable row below it.
   */
  static void moveCursorDown() {
    if (countSelectable(currentScene) > 0) {
      int[] items = sceneData[currentScene];
      int type = items[cursor * 4 + 2];
      int rows = items.length / 4;
      // on a text block, scroll first and only move on once the next item is visible
      if (type == 151 || type == 153 || type == 154 || type == 155) {
        scrollTo(scrollY - GameCanvas.fonts[2].getHeight());
        if (moreItemsBelow)
          if (nextSelectable >= 0) {
            cursor = nextSelectable;
          } else {
            cursor++;
          }  
        return;
      } 
      cursor++;
      if (cursor >= rows) {
        cursor = 0;
        scrollY = 0;
        scrollReset = true;
      } 
      int nextType = items[cursor * 4 + 2];
      if (nextType <= 99 || nextType >= 200)
        moveCursorDown(); 
    } else {
      doNothing();
    } 
    // Text scrolling restarts and heights are measured again for the new selection.
    restartTextScroll();
    measureItems(currentScene);
  }
  
  /**
   * Mirror of moveCursorDown: on ordinary rows it steps back, preferring the row recorded as
   * prevSelectable; on text blocks it scrolls up one line until the top and then steps back.
   * Falling before the first selectable row wraps to the last with a scroll reset.
   */
  static void moveCursorUp() {
    boolean hasSelectable = (countSelectable(currentScene) > 0);
    int previous = cursor;
    if (hasSelectable) {
      int[] items = sceneData[currentScene];
      int type = items[cursor * 4 + 2];
      if (type != 151 && type != 153 && type != 154 && type != 155) {
        if (prevSelectable >= 0 && prevSelectable < cursor) {
          cursor = prevSelectable;
        } else {
          cursor--;
        } 
      } else {
        if (scrollY < 0) {
          scrollTo(scrollY + GameCanvas.fonts[2].getHeight());
        } else {
          cursor--;
        } 
        if (moreItemsAbove && previous == cursor)
          cursor--; 
      } 
      int first = findFirstSelectable(currentScene);
      int last = findLastSelectable(currentScene);
      if (cursor < first) {
        cursor = last;
        scrollY = 0;
        scrollReset = true;
      } 
      int newType = items[cursor * 4 + 2];
      if (newType <= 99 || newType >= 200)
        moveCursorUp(); 
    } else {
      doNothing();
    } 
    measureItems(currentScene);
  }
  
  /**
   * Acts on the highlighted row: type 101 saves the return triple and opens the target scene, 102
   * runs the target action, and 103 checks a box. A box's position among check boxes up to the
   * cursor is counted; when extra is a group number all boxes of that group are unchecked first,
   * so with three boxes of group 0 and the cursor on the second, states become 2, 1, 2.
   */
  static void activateItem() {
    int rows = sceneData[currentScene].length / 4;
    if (cursor >= 0 && cursor < rows) {
      int[] items = sceneData[currentScene];
      int offset = cursor * 4;
      int target = items[offset + 1];
      int extra = items[offset + 3];
      switch (items[offset + 2]) {
        case 101:
          sceneStack.push(new Integer(currentScene));
          sceneStack.push(new Integer(cursor));
          sceneStack.push(new Integer(scrollY));
          enterScene(target);
          break;
        case 102:
          runAction(target, extra);
          break;
        case 103: {
          int checkIndex = -1;
          for (int n = 0; n <= cursor; n++) {
            if (sceneData[currentScene][(n << 2) + 2] == 103)
              checkIndex++; 
          } 
          int count = countItems(currentScene);
          int group = extra;
          // selecting a radio entry clears the others of its group
          if (group >= 0) {
            int boxIndex = 0;
            for (int n = 0; n < count; n++) {
              if (items[(n << 2) + 2] == 103) {
                if (items[(n << 2) + 3] == group)
                  checkStates[boxIndex] = 2; 
                boxIndex++;
              } 
            } 
          } 
          checkStates[checkIndex] = 1;
          applyOption(target, 1);
          break;
        } 
      } 
    } 
    GameCanvas.clearPressedKeys();
  }
  
  /**
   * Prepares the layout and cached texts of scene. Items are read through currentScene, so the
   * caller must set currentScene to scene first, as enterScene does. Soft keys, hint row and flags
   * come from their item types, check boxes take their states from optionState, text blocks are
   * wrapped to innerWidth, and the cursor starts on the first selectable row.
   */
  static void loadScene(int scene) {
    int[] items = sceneData[currentScene];
    itemTotal = countItems(scene);
    if (itemTexts == null || itemTexts.length != itemTotal)
      itemTexts = new String[itemTotal]; 
    int textBlocks = 0;
    int checkBoxes = 0;
    boolean hasLinks = false;
    lastSelectable = -1;
    firstSelectable = -1;
    sceneFlags = 8;
    viewTop = 0;
    viewLeft = 0;
    viewRight = GameCanvas.screenWidth;
    viewBottom = GameCanvas.height;
    contentHeight = 0;
    hintRow = -1;
    rightCmdAction = -1;
    leftCmdAction = -1;
    rightCmdIcon = -1;
    leftCmdIcon = -1;
    rightCmdText = null;
    leftCmdText = null;
    layoutMenu(scene);
    scrollY = 0;
    // Takes the soft key bar off the bottom before the inner area is derived from it.
    viewBottom -= drawSoftKeys(null, false, true);
    innerLeft = viewLeft + 10;
    innerTop = viewTop + 2;
    innerWidth = viewRight - viewLeft - 10 - 10;
    innerHeight = viewBottom - viewTop - 2 - 2;
    for (int n = 0; n < itemTotal; n++) {
      int type = sceneData[scene][(n << 2) + 2];
      int target = sceneData[scene][(n << 2) + 1];
      switch (type) {
        case 1:
          leftCmdAction = target;
          leftCmdText = getString(items[(n << 2) + 0]);
          leftCmdIcon = items[(n << 2) + 3];
          break;
        case 2:
          rightCmdAction = target;
          rightCmdText = getString(items[(n << 2) + 0]);
          rightCmdIcon = items[(n << 2) + 3];
          break;
        case 3:
          hintRow = target;
          break;
        case 5:
          sceneFlags = target;
          break;
        case 6:
          sceneFlags |= target;
          break;
        case 7:
          sceneFlags &= ~target;
          break;
        case 50:
        case 151:
        case 152:
        case 153:
          textBlocks++;
          break;
        case 103:
          checkBoxes++;
        // A check box falls through to here so it also gets its label text.
        default:
          itemTexts[n] = getItemText(scene, n);
          break;
      } 
      // The selectable range is recorded as items are scanned.
      if (type > 99 && type < 200) {
        if (firstSelectable == -1)
          firstSelectable = n; 
        lastSelectable = n;
        if (type > 99 && type < 150)
          hasLinks = true; 
      } 
    } 
    if (checkBoxes > 0) {
      if (checkStates == null || checkStates.length != checkBoxes)
        checkStates = new byte[checkBoxes]; 
      int boxIndex = 0;
      for (int n = 0; n < itemTotal; n++) {
        if (items[(n << 2) + 2] == 103) {
          int option = items[(n << 2) + 1];
          checkStates[boxIndex] = optionState(option);
          boxIndex++;
        } 
      } 
    } 
    if (textBlocks > 0) {
      itemLines = new String[textBlocks][];
      int blockIndex = 0;
      for (int n = 0; n < itemTotal; n++) {
        switch (items[(n << 2) + 2]) {
          case 50:
          case 151:
          case 152:
            itemLines[blockIndex] = wrapText(getItemText(scene, n), GameCanvas.fonts[2], innerWidth, 0);
            blockIndex++;
            break;
          case 153: {
            int message = items[(n << 2) + 1];
            itemLines[blockIndex] = buildMessage(message, GameCanvas.fonts[2], innerWidth);
            blockIndex++;
            break;
          } 
        } 
      } 
    } 
    contentHeight = measureItems(scene);
    restartTextScroll();
    GameLogic.setEntryScroll(2, -2, 0);
    GameLogic.setEntryBounds(0, innerLeft, innerTop, innerWidth, innerHeight);
    GameLogic.setEntryBounds(1, innerLeft, innerTop, innerWidth, innerHeight);
    cursor = findFirstSelectable(scene);
    // With links and no left key of its own, the scene gets action 1, which activates the
    // highlighted item.
    if (leftCmdAction == -1 && hasLinks) {
      leftCmdAction = 1;
      leftCmdText = getString(112);
      leftCmdIcon = 0;
    } 
    // A scene entered from another menu gets a back key running action 2.
    if (rightCmdAction == -1 && sceneStack.size() > 0) {
      rightCmdAction = 2;
      rightCmdText = getString(67);
      rightCmdIcon = 2;
    } 
  }
  
  /**
   * Drops the cached texts and lines so loadScene rebuilds them.
   */
  static void clearScene(int scene) {
    itemTexts = null;
    itemLines = null;
    itemTotal = 0;
  }
  
  /**
   * Sums item heights with a measure-only drawItem pass, numbering text blocks and check boxes in
   * the same order as loadScene so each finds its own cached data. Also refreshes itemTotal.
   */
  static int measureItems(int scene) {
    int total = 0;
    int[] items = sceneData[scene];
    itemTotal = countItems(scene);
    int textIndex = 0;
    int checkIndex = 0;
    int itemIndex = 0;
    for (int n = 0; n < itemTotal; n++) {
      if (itemTexts != null && itemTexts[n] != null) {}
      int type = items[(n << 2) + 2];
      switch (type) {
        case 50:
        case 151:
        case 152:
        case 153:
          itemIndex = textIndex++;
          break;
        case 103:
          itemIndex = checkIndex++;
          break;
      } 
      total += drawItem(null, type, itemTexts[n], itemIndex, total, (n == cursor), items[(n << 2) + 1], items[(n << 2) + 3]);
    } 
    return total;
  }
  
  /**
   * Measures each item at its scrolled position, then draws it when it overlaps the inner area, is
   * selected, or has a type outside 100 to 199, whose drawing clips itself or only resets the
   * viewport. While drawing it records for the cursor methods whether selectable rows lie beyond
   * text blocks, and the selected row pulls the scroll towards itself.
   */
  static void drawSceneItems(Graphics g) {
    if (currentScene == -1)
      return; 
    int[] items = sceneData[currentScene];
    int y = innerTop + scrollY;
    int textIndex = 0;
    int checkIndex = 0;
    int itemIndex = 0;
    moreItemsBelow = false;
    moreItemsAbove = false;
    boolean passedTextBlock = false;
    hasVisibleItems = false;
    nextSelectable = -1;
    prevSelectable = -1;
    setViewport(g, innerLeft, innerTop, innerWidth, innerHeight);
    for (int n = 0; n < itemTotal; n++) {
      int type = items[(n << 2) + 2];
      if (type >= 0) {
        boolean selected = (n == cursor);
        resetClip(g);
        switch (type) {
          case 50:
          case 151:
          case 152:
          case 153:
            itemIndex = textIndex++;
            break;
          case 103:
            itemIndex = checkIndex++;
            break;
        } 
        int height = drawItem(null, type, itemTexts[n], itemIndex, y, selected, items[(n << 2) + 1], items[(n << 2) + 3]);
        int bottom = y + height;
        int viewEnd = innerTop + innerHeight;
        // The measured height decides visibility, so off-screen rows are never drawn.
        if ((bottom > innerTop && y < viewEnd) || selected || type <= 99 || type >= 200) {
          height = drawItem(g, type, itemTexts[n], itemIndex, y, selected, items[(n << 2) + 1], items[(n << 2) + 3]);
          if (type != 151 && type != 153 && type != 154 && type != 155) {
            if (type > 99 && type < 200) {
              if (selected)
                scrollToItem(y, height, cursor); 
              if (passedTextBlock && n > cursor) {
                moreItemsBelow = true;
                if (nextSelectable < 0)
                  nextSelectable = n; 
              } 
              hasVisibleItems = true;
              lastItemIndex = n;
            } 
          } else {
            passedTextBlock = true;
            if (hasVisibleItems && lastItemIndex < cursor) {
              moreItemsAbove = true;
              prevSelectable = n;
            } 
          } 
        } 
        y += height;
      } 
    } 
    setViewport(g, 0, 0, GameCanvas.screenWidth, GameCanvas.height);
  }
  
  /**
   * Aims the scroll so the item's centre sits in the middle of the inner area. With innerHeight
   * 100 and an item whose centre is 160 pixels below viewTop, the target is scrollY + 50 - 160,
   * 110 pixels further up.
   */
  public static void scrollToItem(int y, int height, int item) {
    int center = y - viewTop + (height >> 1);
    int half = innerHeight >> 1;
    clampScroll(scrollY + half - center);
  }
  
  /**
   * Clamps target to the scroll range, then moves scrollY half the remaining distance per call, so
   * from 0 towards -40 it goes to -20, then -30, and so on; steps of one pixel are taken whole.
   * scrollReset makes one full jump. Returns the distance moved.
   */
  static int clampScroll(int target) {
    int maxScroll = contentHeight - innerHeight;
    if (target < -maxScroll)
      target = -maxScroll; 
    if (target > 0)
      target = 0; 
    int delta = scrollY - target;
    // ease towards the target unless a jump was requested
    if (!scrollReset) {
      if (delta > 1)
        delta >>= 1; 
      if (delta < -1)
        delta >>= 1; 
    } else {
      scrollReset = false;
    } 
    scrollY -= delta;
    return delta;
  }
  
  /**
   * Clamps target like clampScroll but moves all the way at once.
   */
  static int scrollTo(int target) {
    int maxScroll = contentHeight - innerHeight;
    if (target < -maxScroll)
      target = -maxScroll; 
    if (target > 0)
      target = 0; 
    int delta = scrollY - target;
    scrollY -= delta;
    return delta;
  }
  
  /**
   * Pops in reverse push order and applies cursor and scroll after enterScene, which would
   * otherwise reset them.
   */
  static void popSceneReturn() {
    if (!sceneStack.empty()) {
      int savedScroll = ((Integer)sceneStack.pop()).intValue();
      int savedCursor = ((Integer)sceneStack.pop()).intValue();
      enterScene(((Integer)sceneStack.pop()).intValue());
      cursor = savedCursor;
      scrollY = savedScroll;
    } 
  }
  
  /**
   * Clears pending keys, selects music track 1 for scene 0 and rebuilds the menu state for scene.
   */
  static void enterScene(int scene) {
    GameCanvas.clearHandledKey();
    GameCanvas.clearPressedKeys();
    GameCanvas.resetKeys();
    if (scene == 0)
      GameCanvas.musicTrack = 1; 
    clearScene(currentScene);
    currentScene = scene;
    loadScene(scene);
  }
  
  /**
   * Loads record 1 into settings, using zeros when it is unreadable or not seven bytes long. A
   * first run stores defaults with sound mode 3 and setting 4 on.
   */
  public static void loadSettings() {
    if (recordExists(1)) {
      settings = readRecord(1);
      if (settings == null || settings.length != 7)
        settings = new byte[7]; 
    } else {
      settings[0] = 0;
      settings[1] = 0;
      settings[2] = 0;
      settings[3] = 1;
      settings[4] = 1;
      settings[5] = 0;
      saveSettings();
    } 
  }
  
  public static void saveSettings() {
    writeRecord(1, settings);
  }
  
  /**
   * Stores a 0 or 1 in settings. Turning on entry 1, 2 or 3 clears the other two, and turning on
   * entry 0 clears all three; other values are ignored.
   */
  public static void setSetting(int index, int value) {
    if (index < -1 || index >= settings.length)
      return; 
    if (value != 0 && value != 1)
      return; 
    // entries 1 to 3 are mutually exclusive sound modes
    if (index == 1 && value == 1) {
      settings[1] = 1;
      settings[2] = 0;
      settings[3] = 0;
    } else if (index == 2 && value == 1) {
      settings[1] = 0;
      settings[2] = 1;
      settings[3] = 0;
    } else if (index == 0 && value == 1) {
      settings[1] = 0;
      settings[2] = 0;
      settings[3] = 0;
    } else if (index == 3 && value == 1) {
      settings[1] = 0;
      settings[2] = 0;
      settings[3] = 1;
    } else {
      settings[index] = (byte)value;
    } 
  }
  
  /**
   * Entry 0 is not read from its byte but is true exactly when entries 1 to 3 are all 0.
   */
  public static boolean isSetting(int index) {
    if (index < -1 || index >= settings.length)
      return false; 
    if (index == 0) {
      if (settings[1] == 0 && settings[2] == 0 && settings[3] == 0)
        return true; 
      return false;
    } 
    if (settings[index] == 1)
      return true; 
    return false;
  }
  
  /**
   * Records the viewport for drawSprite and applies it as the clip.
   */
  public static void setViewport(Graphics g, int x, int y, int width, int height) {
    clipY = y;
    clipX = x;
    clipRight = x + width;
    clipBottom = y + height;
    clipWidth = width;
    clipHeight = height;
    fullClip = (x == 0 && y == 0 && width == GameCanvas.screenWidth && height == GameCanvas.height);
    resetClip(g);
  }
  
  public static void setClipRect(Graphics g, int x, int y, int width, int height) {
    clipOriginX = x;
    clipOriginY = y;
    g.setClip(x, y, width, height);
    clipEndX = x + width;
    clipEndY = y + height;
    clipActive = true;
  }
  
  /**
   * True when the rectangle lies entirely inside the last setClipRect rectangle.
   */
  public static boolean isInsideClip(int x, int y, int width, int height) {
    return (x >= clipOriginX && y >= clipOriginY && x + width <= clipEndX && y + height <= clipEndY);
  }
  
  /**
   * Returns the clip to the viewport and marks no narrower clip as active.
   */
  public static void resetClip(Graphics g) {
    setClipRect(g, clipX, clipY, clipWidth, clipHeight);
    clipActive = false;
  }
  
  public static int fontHeight(int font) {
    return GameCanvas.fonts[font].getHeight();
  }
  
  /**
   * Draws text at x, y: the low nibble of align is 1 centred or 2 right, the high nibble 16 middle
   * or 32 bottom. Font 99 draws digits from sprite style, one frame per digit, skipping characters
   * out of range. Other fonts use style 1 for a drop shadow, 2 for a reversed shadow, 3 for an
   * outline of eight offsets, and plain text otherwise.
   */
  public static void drawText(Graphics g, int x, int y, String text, int font, int align, int style, int color, int outlineColor) {
    if (text == null)
      return; 
    // font 99 draws digits from a sprite strip
    if (font == 99 && images[style] == null)
      font = 0; 
    if (font == 99) {
      short digitWidth = spriteInfo[style * 12 + 4];
      int length = text.length();
      switch (align & 0xF0) {
        case 16:
          y -= spriteInfo[style * 12 + 5] >> 1;
          break;
        case 32:
          y -= spriteInfo[style * 12 + 5];
          break;
      } 
      switch (align & 0xF) {
        case 1:
          x -= digitWidth * length >> 1;
          break;
        case 2:
          x -= digitWidth * length;
          break;
      } 
      for (int n = 0; n < length; n++) {
        // '0' is frame 0, so "42" draws frames 4 and 2 one frame width apart.
        int digit = text.charAt(n) - 48;
        if (digit >= 0 && digit < spriteInfo[style * 12 + 1])
          drawSprite(g, x, y, style, digit); 
        x += digitWidth;
      } 
    } else {
      switch (align & 0xF0) {
        case 16:
          y -= fontHeight(font) >> 1;
          break;
        case 32:
          y -= fontHeight(font);
          break;
      } 
      Font textFont = GameCanvas.fonts[font];
      g.setFont(textFont);
      switch (align & 0xF) {
        case 1:
          x -= textFont.stringWidth(text) >> 1;
          break;
        case 2:
          x -= textFont.stringWidth(text);
          break;
      } 
      // Text is drawn one pixel lower than asked.
      y++;
      switch (style & 0x7) {
        case 1:
          g.setColor(outlineColor);
          g.drawString(text, x + 1, y + 1, 20);
          g.setColor(color);
          g.drawString(text, x, y, 20);
          break;
        case 2:
          g.setColor(color);
          g.drawString(text, x + 1, y + 1, 20);
          g.setColor(outlineColor);
          g.drawString(text, x, y, 20);
          break;
        case 3:
          g.setColor(outlineColor);
          g.drawString(text, x - 1, y - 1, 20);
          g.drawString(text, x + 1, y - 1, 20);
          g.drawString(text, x + 1, y + 1, 20);
          g.drawString(text, x - 1, y + 1, 20);
          g.drawString(text, x, y - 1, 20);
          g.drawString(text, x, y + 1, 20);
          g.drawString(text, x - 1, y, 20);
          g.drawString(text, x + 1, y, 20);
          g.setColor(color);
          g.drawString(text, x, y, 20);
          break;
        default:
          g.setColor(color);
          g.drawString(text, x, y, 20);
          break;
      } 
    } 
  }
  
  /**
   * Reads images from "/i", a sequence of entries each made of a short id, an int size and the
   * image bytes. The stream only moves forward, so flagged sprites must ask for ids in rising
   * order; an id already passed is not found and that image stays null. Each loaded image sets the
   * sprite's frame size to its size divided by the grid. Progress moves from its starting value to
   * 100.
   */
  public static void loadImages() {
    int startProgress = GameCanvas.dialog.progress;
    int size = 0;
    short id = -1;
    DataInputStream stream;
    try {
      stream = new DataInputStream(images.getClass().getResourceAsStream("/i"));
    } catch (Exception exception) {
      exception.printStackTrace();
      return;
    } 
    for (int n = 0; n < images.length; n++) {
      if (spriteInfo[n * 12 + 11] == 0)
        images[n] = null; 
    } 
    Image image = null;
    for (int n = 0; n < images.length; n++) {
      if (spriteInfo[n * 12 + 11] == 1 && images[n] == null) {
        short wanted = spriteInfo[n * 12 + 0];
        // Sprites with image id -1 have no image.
        if (wanted != -1)
          try {
            // entries are stored in id order: skip until the wanted one (skipBytes skips the whole
            // entry, where skip may stop short and leave the stream inside it)
            while (id < wanted) {
              id = stream.readShort();
              size = stream.readInt();
              if (id < wanted)
                stream.skipBytes(size); 
            } 
            image = null;
            if (id == wanted) {
              byte[] data = new byte[size];
              size = stream.read(data, 0, size);
              image = Image.createImage(data, 0, size);
            } 
            images[n] = image;
            if (image != null) {
              if (spriteInfo[n * 12 + 4] == 0) {}
              // A 64 by 32 image with 4 columns and 2 rows gets 16 by 16 frames.
              spriteInfo[n * 12 + 4] = (short)(image.getWidth() / spriteInfo[n * 12 + 1]);
              spriteInfo[n * 12 + 5] = (short)(image.getHeight() / spriteInfo[n * 12 + 2]);
            } 
          } catch (Exception exception) {
            exception.printStackTrace();
          }  
      } 
      // With startProgress 40 and 50 sprites, sprite 25 reports 40 + 60 * 25 / 50 = 70.
      GameCanvas.dialog.progress = (100 - startProgress) * n / images.length + startProgress;
      Thread.yield();
    } 
    try {
      stream.close();
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  /**
   * Draws one frame of sprite with its anchor and offsets, cropped to the viewport. frame is
   * either 0x4000 plus an index into frameData, or a packed grid cell with bits 0 to 3 column, 4
   * to 7 row and 8 to 15 transform, so 0x21 is column 1, row 2, no transform. Sprite -1, an
   * unloaded image or frame -1 draws nothing.
   */
  public static void drawSprite(Graphics g, int x, int y, int sprite, int frame) {
    if (sprite == -1)
      return; 
    Image image = images[sprite];
    if (image == null || frame == -1)
      return; 
    int base = sprite * 12;
    short anchor = spriteInfo[base + 3];
    // bit 0x4000 selects an entry of the frame table, otherwise column, row and transform are packed
    int frameIndex = ((frame & 0x4000) == 0) ? -1 : (frame & 0x3FFF);
    int width;
    int height;
    int transform;
    int srcX;
    int srcY;
    if (frameIndex != -1) {
      int offset = frameIndex * 7;
      short column = frameData[offset + 0];
      short row = frameData[offset + 1];
      width = frameData[offset + 2];
      height = frameData[offset + 3];
      transform = frameData[offset + 6];
      x += frameData[offset + 4];
      y += frameData[offset + 5];
      // A width of -1 means the entry names a grid cell rather than a pixel rectangle.
      if (width == -1) {
        width = spriteInfo[base + 4];
        height = spriteInfo[base + 5];
        srcX = width * column;
        srcY = height * row;
      } else {
        srcX = column;
        srcY = row;
      } 
    } else {
      int column = frame >> 0 & 0xF;
      int row = frame >> 4 & 0xF;
      transform = frame >> 8 & 0xFF;
      width = spriteInfo[base + 4];
      height = spriteInfo[base + 5];
      srcX = width * column;
      srcY = height * row;
    } 
    // Anchor bit 1 centres and 8 right-aligns horizontally; bit 2 centres and 0x20 bottom-aligns
    // vertically.
    if (anchor != 0) {
      if ((anchor & 0x1) != 0) {
        x -= width >> 1;
      } else if ((anchor & 0x8) != 0) {
        x -= width;
      } 
      if ((anchor & 0x2) != 0) {
        y -= height >> 1;
      } else if ((anchor & 0x20) != 0) {
        y -= height;
      } 
    } 
    int left = x + spriteInfo[base + 6];
    int top = y + spriteInfo[base + 7];
    int right;
    int bottom;
    // Frames wholly outside the viewport are skipped.
    if (left > clipRight || top > clipBottom || (right = left + width) < clipX || (bottom = top + height) < clipY)
      return; 
    int regionX = srcX;
    int regionY = srcY;
    int destX = left;
    int destY = top;
    if (!fullClip) {
      // Cropping shifts the source region by the same amount as the destination so the visible
      // part stays aligned.
      if (left < clipX) {
        width += left - clipX;
        regionX -= left - clipX;
        destX = clipX;
      } 
      if (right > clipRight)
        width -= right - clipRight; 
      if (top < clipY) {
        height += top - clipY;
        regionY -= top - clipY;
        destY = clipY;
      } 
      if (bottom > clipBottom)
        height -= bottom - clipBottom; 
      if (width < 0 || height < 0)
        return; 
    } 
    if (clipActive && !isInsideClip(regionX, regionY, width, height))
      resetClip(g); 
    // Anchor 20 is TOP | LEFT, so destX and destY are the top-left corner.
    g.drawRegion(image, regionX, regionY, width, height, transform, destX, destY, 20);
  }
  
  /**
   * Starts an animation on an entity record: [3] animation, [4] position, [5] sprite, [6] current
   * frame. Position 2 is the first frame word after the sprite and next fields, and sprite -1
   * keeps the entity's sprite. A next value of -2 makes the listed words animation ids, one of
   * which is started at random; animation -1 only clears [3].
   */
  public static void setAnimation(int[] entity, int animation) {
    if (animation != -1) {
      short[] frames = animationData[animation];
      entity[6] = frames[2];
      short next = frames[1];
      short sprite = frames[0];
      // -2 picks one of the listed animations at random
      if (next == -2) {
        setAnimation(entity, frames[randomRange(2, frames.length - 1)]);
      } else {
        if (sprite != -1)
          entity[5] = sprite; 
        entity[3] = animation;
        entity[4] = 2;
      } 
    } else {
      entity[3] = animation;
    } 
  }
  
  /**
   * Steps to the next frame word, or at the end switches to the animation named in frames[1]; an
   * entity with animation -1 stays still.
   */
  public static void advanceAnimation(int[] entity) {
    int animation = entity[3];
    if (animation != -1) {
      short[] frames = animationData[animation];
      int position = entity[4];
      position++;
      if (position >= frames.length) {
        setAnimation(entity, frames[1]);
      } else {
        entity[6] = frames[position];
        entity[4] = position;
      } 
    } 
  }
  
  /**
   * Parses "/gt": a short sprite count then per sprite an image id and, unless it is -1, grid and
   * placement fields; a short frame count then seven fields per frame; and a short animation count
   * then per animation sprite, next and a byte-counted list of frame words. Allocates images, so
   * it must run before loadImages.
   */
  public static void loadSpriteData() {
    DataInputStream stream = null;
    try {
      stream = new DataInputStream(app.getClass().getResourceAsStream("/gt"));
      short spriteCount = stream.readShort();
      images = new Image[spriteCount];
      spriteInfo = new short[spriteCount * 12];
      for (int n = 0; n < spriteCount; n++) {
        int base = n * 12;
        short imageId;
        spriteInfo[base + 0] = imageId = stream.readShort();
        if (imageId != -1) {
          spriteInfo[base + 1] = (short)stream.readUnsignedByte();
          spriteInfo[base + 2] = (short)stream.readUnsignedByte();
          spriteInfo[base + 3] = (short)stream.readUnsignedByte();
          spriteInfo[base + 6] = stream.readShort();
          spriteInfo[base + 7] = stream.readShort();
          spriteInfo[base + 8] = (short)stream.readUnsignedByte();
          spriteInfo[base + 9] = stream.readShort();
          spriteInfo[base + 10] = (short)stream.readUnsignedByte();
        } 
      } 
      short frameCount = stream.readShort();
      frameData = new short[frameCount * 7];
      for (int n = 0; n < frameCount; n++) {
        int base = n * 7;
        frameData[base + 0] = (short)stream.readUnsignedByte();
        frameData[base + 1] = (short)stream.readUnsignedByte();
        frameData[base + 2] = stream.readShort();
        frameData[base + 3] = stream.readShort();
        frameData[base + 4] = stream.readShort();
        frameData[base + 5] = stream.readShort();
        frameData[base + 6] = (short)stream.readUnsignedByte();
      } 
      short animationCount = stream.readShort();
      animationData = new short[animationCount + 1][];
      animationData[0] = new short[] { -1, -1 };
      for (int n = 1; n <= animationCount; n++) {
        short sprite = stream.readShort();
        short next = stream.readShort();
        int length = stream.readUnsignedByte();
        short[] frames = animationData[n] = new short[length + 2];
        frames[0] = sprite;
        frames[1] = next;
        for (int m = 0; m < length; m++)
          frames[m + 2] = stream.readShort(); 
      } 
    } catch (Exception exception) {
    
    } finally {
      try {
        stream.close();
      } catch (Exception exception) {}
    } 
  }
  
  /**
   * Record of eight ints for an entity with position, sprite and frame and no animation.
   */
  public static int[] newFrame(int x, int y, int sprite, int frame) {
    return createFrameRecord(8, x, y, sprite, frame);
  }
  
  /**
   * Fills slots 1 to 7; [3] and [4] at -1 mean no animation, and [0] and any slots beyond 7 stay
   * 0.
   */
  public static int[] createFrameRecord(int size, int x, int y, int sprite, int frame) {
    int[] record = new int[size];
    record[1] = x;
    record[2] = y;
    record[3] = -1;
    record[4] = -1;
    record[5] = sprite;
    record[6] = frame;
    record[7] = 0;
    return record;
  }
  
  /**
   * Sets up the game once: colours and fonts are loaded before the game thread starts, and
   * settings before the first dialog is opened.
   */
  public GameMidlet() {
    app = this;
    // A second construction keeps the existing canvas and only updates app.
    if (canvas != null)
      return; 
    canvas = new GameCanvas(this);
    GameCanvas.colors = readIntTable();
    GameCanvas.fonts = loadFonts();
    Display.getDisplay(this).setCurrent(canvas);
    GameCanvas.timeScale = 2;
    canvas.gameThread = new Thread(canvas);
    canvas.gameThread.start();
    loadSettings();
    disableStack();
    new DialogState(canvas, 1, -1);
  }
  
  public void destroyApp(boolean unconditional) {
    notifyDestroyed();
  }
  
  /**
   * Pausing is passed on to the canvas.
   */
  public void pauseApp() {
    if (canvas != null)
      canvas.pause(); 
  }
  
  protected void startApp() {}
  
  public void commandAction(Command command, Displayable displayable) {}
}
