package velrivel;

import java.util.Random;

/**
 * Random numbers for sprite start frames, delays and debris speeds.
 */
final class BoundedRandom {

    GameCanvas game;
    private Random random;

    BoundedRandom(GameCanvas game) {
        this.game = game;
        this.random = new Random();
    }

    /** Returns a number from min to max, both included. */
    final int nextBoundedInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
