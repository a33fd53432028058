package velrivel;

import javax.microedition.lcdui.Image;

final class Sprite2 {
    int posX ;
    int posY ;
    GameCanvas game;
    Image image;
    Image highlightImage;
    Image shadowImage;
    Image iconImage;

    /**
     * Starts at x 0, y 60, and all images are null until assigned.
     */
    public Sprite2(GameCanvas game) {
        this.posX = 0;
        this.posY = 60;
        this.game = game;
    }
}
