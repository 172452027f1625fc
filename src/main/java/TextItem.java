/**
 * One row of a ScreenPainter text layout made of an icon followed by text: addTextItem measures it
 * as the icon's width plus the text's, and drawTextLayout draws the icon's frame 0 with the text
 * to its right, both centred in the row.
 */
public final class TextItem {
    /** Sprite of the icon, drawn with frame 0. */
    public short spriteId;
    /** Text drawn right of the icon. */
    public String text;
}
