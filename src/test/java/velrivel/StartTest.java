/*
 * Starts the MIDlet through Phone and polls the canvas state for the logo (0), the sound question
 * (1) and the main menu (3), checking how the answer to the question sets the sound flag and the
 * menu's sound item.
 */
package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet started the way the phone starts it: logo, sound question, main menu. */
public class StartTest {

    /**
     * Both checks read the static Phone.canvas, so they follow whichever canvas the current test
     * started.
     */
    private static final Phone.Check SOUND_QUESTION = new Phone.Check() {
        public boolean ok() { return Phone.canvas.state == 1; }
    };
    private static final Phone.Check MENU = new Phone.Check() {
        public boolean ok() { return Phone.canvas.state == 3; }
    };

    @Test
    public void logoThenSoundQuestionAndSelectTurnsSoundOn() throws Exception {
        GameCanvas canvas = Phone.start(true);
        assertEquals(0, canvas.state);
        Phone.waitFor("the sound question", SOUND_QUESTION);
        assertEquals("Enable Sound", canvas.listScreen.title);
        Phone.key(-5);
        // Select moves at once to state 2, and the menu follows on its own later.
        assertEquals(2, canvas.state);
        Phone.waitFor("the main menu", MENU);
        assertTrue(canvas.midlet.soundOn);
        assertEquals("Sound Off", canvas.selectScreen.items[3]);
    }

    @Test
    public void backOnTheSoundQuestionLeavesSoundOff() throws Exception {
        GameCanvas canvas = Phone.start(true);
        Phone.waitFor("the sound question", SOUND_QUESTION);
        Phone.key(-7);
        Phone.waitFor("the main menu", MENU);
        assertFalse(canvas.midlet.soundOn);
        assertEquals("Sound On", canvas.selectScreen.items[3]);
    }
}
