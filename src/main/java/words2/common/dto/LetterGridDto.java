/*
 * Describes a letter grid whose words string packs comma-separated items in the format named by
 * wordFormat. retrieveWordsWithCoords and retrieveHashes each require their own format, and
 * getStringItems throws IllegalArgumentException on a mismatch.
 */
package words2.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LetterGridDto implements Serializable {
    public long id;
    public int size;
    public String letters;
    public LetterGridWordFormatDto wordFormat;
    public String words;
    public int totalScore;

    public LetterGridDto(long id, int size, String letters, LetterGridWordFormatDto wordFormat, String words, int totalScore) {
        this.id = id;
        this.size = size;
        this.letters = letters;
        this.wordFormat = wordFormat;
        this.words = words;
        this.totalScore = totalScore;
    }

    public LetterGridDto() {}

    private List<String> getStringItems(LetterGridWordFormatDto letterGridWordFormatDto) {
        if (wordFormat != letterGridWordFormatDto) {
            throw new IllegalArgumentException("Word format: " + wordFormat + " expected: " + letterGridWordFormatDto);
        }
        List<String> result = new ArrayList<>();
        // String.split drops trailing empty items, so "a,b," gives two items.
        for (String item : words.split(",")) {
            result.add(item);
        }
        return result;
    }

    public Map<String, String> retrieveWordsWithCoords() {
        final List<String> stringItems = getStringItems(LetterGridWordFormatDto.WORD_WITH_COORDS);
        final Map<String, String> result = new HashMap<>();
        for (String stringItem : stringItems) {
            // The part before the first colon becomes the key and the next part the value, so
            // "x:y" maps x to y. An item without a colon throws ArrayIndexOutOfBoundsException,
            // and a repeated key keeps the last value.
            final String[] split = stringItem.split(":");
            result.put(split[0], split[1]);
        }
        return result;
    }

    public List<String> retrieveHashes() {
        return getStringItems(LetterGridWordFormatDto.HASH);
    }
}
