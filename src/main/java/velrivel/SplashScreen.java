package velrivel;

import javax.microedition.lcdui.Image;

/**
 * Holds the splash's tick count, its length in ticks and its images.
 */
final class SplashScreen {
    int ticks ;
    int duration ;
    GameCanvas game;
    Image splashImage;
    Image logoImage;
    Image shadowImage;
    Image nameImage;

    /**
     * Starts at tick 0 of 60, and all images are null until assigned.
     */
    public SplashScreen(GameCanvas game) {
        this.ticks = 0;
        this.duration = 60;
        this.game = game;
    }
}
