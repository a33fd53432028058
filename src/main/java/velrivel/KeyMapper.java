package velrivel;

import javax.microedition.lcdui.Canvas;

/**
 * Turns a device's key codes into the codes the screens switch on: -1 up, -2 down, -3 left, -4
 * right, -5 fire; the soft keys are -6 and -7 already. Other keys pass unchanged.
 */
final class KeyMapper {

    private static KeyMapper mapper;
    private GameCanvas canvas;

    private KeyMapper(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** The mapper for this canvas, or null when there is no canvas to ask. */
    static KeyMapper forCanvas(GameCanvas canvas) {
        if (canvas == null) {
            return null;
        }
        // Only one mapper is kept. A different canvas replaces it, so the old canvas is no longer
        // asked.
        if (mapper == null || mapper.canvas != canvas) {
            mapper = new KeyMapper(canvas);
        }
        return mapper;
    }

    final int map(int keyCode) {
        int action;
        try {
            // getGameAction throws on a code that is no key. Such a code passes through unchanged.
            action = canvas.getGameAction(keyCode);
        } catch (Exception e) {
            return keyCode;
        }
        switch (action) {
            case Canvas.UP:
                return -1;
            case Canvas.DOWN:
                return -2;
            case Canvas.LEFT:
                return -3;
            case Canvas.RIGHT:
                return -4;
            case Canvas.FIRE:
                return -5;
        }
        // Codes with no game action, or with another one, keep their value.
        return keyCode;
    }
}
