package velrivel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text screen of states 1 (enable sound?), 4 (exit?), 5 (help) and 6 (about): a title and a text
 * wrapped to the play area, scrolled a line at a time with up and down.
 */
final class ListScreen {

    GameCanvas game;
    String title;
    int top;
    int anchorY;
    int dragY;
    Vector lines;
    int firstLine;

    ListScreen(GameCanvas game) {
        this.game = game;
        // The pixel row of the first text line. The title sits fontSize + 4 pixels above it.
        this.top = 62;
        clear();
    }

    public final void clear() {
        title = "";
        // setText appends to this list, so clear must run before new text is set, or the texts
        // pile up.
        lines = new Vector();
        firstLine = 0;
    }

    /** Splits the text into lines that fit the play area, breaking at spaces and at '\n'. */
    public final void setText(String text) {
        // The space left for a line is the screen width minus 8 pixels, and each line is centred
        // in it.
        int width = game.screenWidth - 8;
        String line = "";
        int start = 0;
        // The loop runs to <= length, so the last word is still flushed. An empty text yields one
        // empty line, and a trailing '\n' adds an empty last line.
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // A word wider than the space goes on a line of its own and is never split.
            if (line.length() > 0 && GameUtils.font.stringWidth(joined) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            // A '\n' or the end of the text closes the line even when it is short.
            if (end >= text.length() || text.charAt(end) == '\n') {
                lines.addElement(line);
                line = "";
            }
            start = end + 1;
        }
    }

    private int visibleLines() {
        // For example, with height 320, gap 10, top 62 and font 14: (320 - 20 - 62) / 14 = 17
        // lines.
        return (game.screenHeight - 2 * GameUtils.gap - top) / GameUtils.fontSize;
    }

    public final void paint(Graphics g) {
        GameUtils.drawText(g, title, game.screenWidth / 2, top - GameUtils.fontSize - 4,
                Graphics.TOP | Graphics.HCENTER, GameUtils.fontSize, 3);
        int count = visibleLines();
        // Fewer lines than fit leave the rest of the screen empty.
        for (int i = 0; i < count && firstLine + i < lines.size(); i++) {
            GameUtils.drawText(g, (String) lines.elementAt(firstLine + i), game.screenWidth / 2,
                    top + i * GameUtils.fontSize, Graphics.TOP | Graphics.HCENTER, GameUtils.fontSize, 3);
        }
    }

    /**
     * Keys arrive on release. Select is -5 or -6 and Back -7: state 1 sets sound on or off and
     * goes on to the splash (state 2), state 4 ends the MIDlet or returns to the main menu, and
     * states 5 and 6 return to the main menu on Back.
     */
    public final void handleKey(int key) {
        switch (key) {
            case -1:
                if (firstLine > 0) {
                    firstLine--;
                }
                return;
            case -2:
                // Down stops once the last line is shown, so the last page stays full.
                if (firstLine + visibleLines() < lines.size()) {
                    firstLine++;
                }
                return;
            case -5:
            case -6:
                // In states 5 and 6, select does nothing.
                if (game.state == 1) {
                    game.midlet.soundOn = true;
                    game.state = 2;
                } else if (game.state == 4) {
                    // destroyApp runs first because notifyDestroyed does not call it, and
                    // destroyApp stops the sound.
                    game.midlet.destroyApp(true);
                    game.midlet.notifyDestroyed();
                }
                return;
            case -7:
                if (game.state == 1) {
                    game.midlet.soundOn = false;
                    game.state = 2;
                } else {
                    game.state = 3;
                }
                return;
        }
    }
}
