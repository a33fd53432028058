/*
 * Opens Help and the exit question from the main menu by key codes, then checks the canvas state,
 * the list screen's title and first shown line, and the context MicroEmulator keeps for the
 * running MIDlet.
 */
package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Help, About and the exit question, opened from the main menu. */
public class ScreensTest {

    @Test
    public void helpShowsItsTextScrollsAndBackReturnsToTheMenu() throws Exception {
        GameCanvas canvas = Phone.toMenu();
        // Down to item 1, then select, opens the help list, state 5.
        Phone.key(-2);
        Phone.key(-5);
        assertEquals(5, canvas.state);
        assertEquals("HELP", canvas.listScreen.title);
        // The help text is longer than the screen: down scrolls it, and up scrolls back.
        assertTrue(canvas.listScreen.lines.size() > 5);
        Phone.key(-2);
        assertEquals(1, canvas.listScreen.firstLine);
        Phone.key(-1);
        Phone.key(-1);
        assertEquals(0, canvas.listScreen.firstLine);
        Phone.key(-7);
        assertEquals(3, canvas.state);
    }

    @Test
    public void exitQuestionBackReturnsAndSelectEndsTheMidlet() throws Exception {
        GameCanvas canvas = Phone.toMenu();
        Phone.key(-7);
        assertEquals(4, canvas.state);
        assertEquals("Exit App", canvas.listScreen.title);
        Phone.key(-7);
        assertEquals(3, canvas.state);
        // From the menu, back opens the exit question again; select there ends the MIDlet, after
        // which the bridge holds no context for it.
        Phone.key(-7);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        Phone.key(-5);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
