package velrivel;

import java.util.Random;

/**
 * Random numbers for sprite start frames, delays and debris speeds.
 */
final class BoundedRandom {

    private Random random;

    /** The canvas is not needed to draw numbers. */
    BoundedRandom(GameCanvas game) {
        this.random = new Random();
    }

    /** Returns a number from min to max, both included. */
    final int nextBoundedInt(int min, int max) {
        // max must be at least min, or nextInt gets a bound below 1 and throws.
        return min + random.nextInt(max - min + 1);
    }
}
