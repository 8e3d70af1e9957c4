package app.game;

import app.grid.LetterGrid;
import words2.gui.android.view.BasicBoardController;

/**
 * The board before a live game starts: the letters stay hidden and the middle row shows the
 * seconds left, e.g. " 10 " on a 4x4 board.
 */
public class RemainingTimeController extends BasicBoardController {

    private final long remainingSeconds;

    public RemainingTimeController(String letters, long remainingSeconds) {
        super(countdownGrid((int) Math.round(Math.sqrt(letters.length())), remainingSeconds));
        this.remainingSeconds = remainingSeconds;
    }

    private static LetterGrid countdownGrid(int size, long seconds) {
        String digits = String.valueOf(seconds);
        if (digits.length() > size) {
            digits = digits.substring(digits.length() - size);
        }
        char[] cells = new char[size * size];
        java.util.Arrays.fill(cells, ' ');
        int row = (size - 1) / 2;
        int start = row * size + (size - digits.length()) / 2;
        digits.getChars(0, digits.length(), cells, start);
        return new LetterGrid(size, new String(cells));
    }

    public long getRemainingSeconds() {
        return remainingSeconds;
    }
}
