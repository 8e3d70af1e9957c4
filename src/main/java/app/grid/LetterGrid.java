package app.grid;

/**
 * A square board of letters stored row by row, one character per cell: cell (x, y) is character
 * y * size + x, x being the column and y the row.
 */
public class LetterGrid {

    public final int size;
    private final String letters;

    /** A blank board. */
    public LetterGrid(int size) {
        this(size, null);
    }

    /** A full board; the size follows from the number of letters. */
    public LetterGrid(String letters) {
        this((int) Math.round(Math.sqrt(letters.length())), letters);
    }

    public LetterGrid(int size, String letters) {
        this.size = size;
        this.letters = letters;
    }

    /** The letter at column x, row y, or null for a blank cell or a cell off the board. */
    public Character getLetter(int x, int y) {
        int i = y * size + x;
        if (letters == null || x < 0 || y < 0 || x >= size || y >= size || i >= letters.length()) {
            return null;
        }
        char c = letters.charAt(i);
        return c == ' ' ? null : c;
    }
}
