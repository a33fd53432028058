package velrivel;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It owns the one GameCanvas and the sound: one clip per id, read
 * from "/<id>.wav", played only while soundOn.
 */
public final class Zombie_clash extends MIDlet {

    boolean soundOn;
    private GameCanvas canvas;
    private Player player;
    /**
     * 0 means no clip. Because of that, a request for id 0 always returns at once.
     */
    private int playingId;

    /** The first start creates the canvas; a start after a pause only shows it again. */
    protected void startApp() {
        // The canvas is kept across a pause, so the game state survives it.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        getDisplay().setCurrent(canvas);
    }

    protected void pauseApp() {
        // Pausing resets playingId, so the same clip starts again when it is next requested.
        sound_stop();
    }

    protected void destroyApp(boolean unconditional) {
        sound_stop();
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * GameCanvas calls this every frame, so a call for the clip already started does nothing. A
     * clip that cannot be played leaves the game silent until another clip is asked for.
     */
    public void sound_play(int id) {
        if (!soundOn || id == playingId) {
            return;
        }
        // Only one player exists at a time.
        sound_stop();
        // This is set before the attempt, so a failing clip is not retried every frame.
        playingId = id;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + id + ".wav"), "audio/x-wav");
            player.start();
        } catch (Exception e) {
        }
    }

    public void sound_stop() {
        playingId = 0;
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            // With the player cleared, a second stop does nothing.
            player = null;
        }
    }
}
