package app.game;

/**
 * The one scoring rule, shared with the game server: a word's score depends only on its length.
 * Up to 4 letters 1, 5 letters 2, 6 letters 3, 7 letters 5, 8 or more letters 11.
 */
public class ScoreCalculator {

    private static final ScoreCalculator INSTANCE = new ScoreCalculator();
    private static final int[] BY_LENGTH = {0, 1, 1, 1, 1, 2, 3, 5};

    public static ScoreCalculator getInstance() {
        return INSTANCE;
    }

    public int score(String word) {
        int n = word.length();
        return n < BY_LENGTH.length ? BY_LENGTH[n] : 11;
    }
}
