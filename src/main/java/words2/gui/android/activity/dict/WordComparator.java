/*
 * Orders dictionary words for display, using the Collator that Languages.getCollator gives for the
 * language.
 */
package words2.gui.android.activity.dict;

import app.util.Languages;

import java.text.Collator;
import java.util.Comparator;

import words2.common.dto.LanguageDto;

class WordComparator implements Comparator<String> {

    private final Collator collator;

    public WordComparator(LanguageDto lang) {
        collator = Languages.getCollator(lang);
    }


    // longer words first, words of equal length in collation order
    @Override
    public int compare(String s1, String s2) {
        // Equal strings return 0 before any length test.
        if (s1.equals(s2)){
            return 0;
        }

        if (s1.length()==s2.length()) {
            return collator.compare(s1, s2);
        } else {
            // Example: s1 "cat" and s2 "horse" give 5-3 = 2, so the longer "horse" sorts first.
            return s2.length()-s1.length();
        }
    }
}
