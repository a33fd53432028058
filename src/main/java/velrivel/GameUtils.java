package velrivel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing shared by the screens. Colours are picked by index: 5 is the shadow (black), any
 * other index the text colour (white).
 */
final class GameUtils {

    static int gap;
    static int fontSize;
    static Font font;

    /** Must run before any text is drawn; fontSize is the height of the small font. */
    static void init() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        fontSize = font.getHeight();
    }

    /**
     * Draws text at the anchor in the small font; size is the line height the caller lays out
     * with. VCENTER, which drawString does not take, centres the line on y.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int size, int colour) {
        // MIDP's drawString does not accept VCENTER. Anchoring TOP and raising y by half the font
        // height puts the line's middle on y. With a 14-pixel font, y moves up 7.
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= font.getHeight() / 2;
        }
        // An anchor with no bits set is drawn from the top left.
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.setFont(font);
        g.setColor(colour == 5 ? 0x000000 : 0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }
}
