package app.util;

import words2.common.dto.LanguageDto;

/**
 * A language as a row of a language list: its position, the language and its display name.
 */
public class LanguageItem {
    public final int index;
    public final LanguageDto language;
    public final String label;

    public LanguageItem(int index, LanguageDto language, String label) {
        this.index = index;
        this.language = language;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
