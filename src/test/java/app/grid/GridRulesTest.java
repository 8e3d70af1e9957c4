/*
 * Checks three grid rules without Android: hashed word lists answer membership and mark which
 * player found a word, scores depend on word length only, and letters are read from a row-by-row
 * string along a path of digit pairs.
 */
package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import app.game.ScoreCalculator;
import words2.common.dto.LetterGridDto;
import words2.common.dto.LetterGridWordFormatDto;

public class GridRulesTest {

    @Test
    public void wordsAreCheckedAgainstTheHashesAndMarkedFoundPerPlayer() {
        // "cat" starts with flag 2 and "cats" with 0, so marking for player 0 shows up as 2
        // becoming 3 and 0 becoming 1, while "dog", which is not listed, changes nothing.
        String words = String.join(",", item("cat", 2), item("cats", 0));
        LetterGridDto grid = new LetterGridDto(1, 4, "catsodogxrateynm", LetterGridWordFormatDto.HASH, words, 2);
        WordHashes hashes = new WordHashes(grid);
        assertEquals(2, hashes.size());
        assertTrue(hashes.contains("cat"));
        assertFalse(hashes.contains("act"));
        assertFalse(hashes.contains("cast"));
        LetterGridDto marked = hashes.markFound(grid, Arrays.asList("cat", "cats", "dog"), 0);
        assertEquals(item("cat", 3) + "," + item("cats", 1), marked.words);
    }

    @Test
    public void scoreDependsOnLengthOnly() {
        ScoreCalculator calc = ScoreCalculator.getInstance();
        int[] expected = {1, 1, 2, 3, 5, 11, 11};
        for (int n = 3; n <= 9; n++) {
            // The expected index is n - 3: length 3 reads expected[0] = 1, and length 8 reads
            // expected[5] = 11.
            assertEquals(expected[n - 3], calc.score("xxxxxxxxx".substring(0, n)));
        }
        assertEquals(calc.score("•••••"), calc.score("house"));
    }

    @Test
    public void lettersAreReadRowByRow() {
        LetterGrid grid = new LetterGrid("taraieebl");
        assertEquals(3, grid.size);
        StringBuilder word = new StringBuilder();
        // The pairs 00, 01, 12, 22, 21 give t, a, b, l, e when the first digit is the column and
        // the second the row of the rows "tar", "aie", "ebl".
        GridConfig path = new GridConfig(3, "0001122221");
        java.util.List<int[]> cells = new java.util.ArrayList<>();
        path.collectCells(cells);
        for (int[] c : cells) word.append(grid.getLetter(c[0], c[1]));
        assertEquals("table", word.toString());
    }

    /**
     * Joins the two-digit length, the flags and the MD5 hex of the word with colons, e.g. "03:2:"
     * and then the hash for "cat".
     */
    private static String item(String word, int flags) {
        return String.format("%02d:%d:%s", word.length(), flags, app.util.Md5Util.md5Hex(word));
    }
}
