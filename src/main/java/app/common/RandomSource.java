package app.common;

import java.util.Random;

/**
 * The app's one shared random number generator.
 */
public class RandomSource {
    private static final Random random = new Random();

    public static Random get() {
        return random;
    }
}
