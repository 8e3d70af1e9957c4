/*
 * Carries an id with lists of words to add and remove. The no-argument constructor keeps both
 * lists empty, while the other stores the given lists as passed.
 */
package words2.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DictionarySuggestionsDto implements Serializable {
    public long id;
    public List<String> wordsToAdd = new ArrayList<>();
    public List<String> wordsToRemove = new ArrayList<>();

    public DictionarySuggestionsDto(long id, List<String> wordsToAdd, List<String> wordsToRemove) {
        this.id = id;
        this.wordsToAdd = wordsToAdd;
        this.wordsToRemove = wordsToRemove;
    }

    public DictionarySuggestionsDto() {}
}
