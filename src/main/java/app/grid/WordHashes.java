package app.grid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import app.util.Md5Util;
import words2.common.dto.LetterGridDto;
import words2.common.dto.LetterGridWordFormatDto;

/**
 * The grid's words as the server sends them during a game (HASH format): each item starts with the
 * word's length as two digits, holds the found-by digit at index 3 (bit n set when player n found
 * the word) and ends with the md5 of the word.
 */
public class WordHashes {

    private final List<String> items = new ArrayList<>();

    public WordHashes(LetterGridDto grid) {
        for (String item : grid.retrieveHashes()) {
            if (!item.isEmpty()) items.add(item);
        }
    }

    public int size() {
        return items.size();
    }

    public boolean contains(String word) {
        return indexOf(word) >= 0;
    }

    private int indexOf(String word) {
        String length = String.format(Locale.ROOT, "%02d", word.length());
        String hash = Md5Util.md5Hex(word);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).startsWith(length) && items.get(i).endsWith(hash)) return i;
        }
        return -1;
    }

    /** A copy of the grid with the player's found-by bit set on each of the words. */
    public LetterGridDto markFound(LetterGridDto grid, Collection<String> words, int player) {
        List<String> marked = new ArrayList<>(items);
        for (String word : words) {
            int i = indexOf(word);
            if (i < 0) continue;
            String item = marked.get(i);
            char flags = (char) ('0' + ((item.charAt(3) - '0') | (1 << player)));
            marked.set(i, item.substring(0, 3) + flags + item.substring(4));
        }
        return new LetterGridDto(grid.id, grid.size, grid.letters, LetterGridWordFormatDto.HASH,
                String.join(",", marked), grid.totalScore);
    }
}
