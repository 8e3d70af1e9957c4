/*
 * Orders words longest first, e.g. any 7-letter word before any 5-letter word, and orders words of
 * equal length with the language's collator; the same instance compares as 0.
 */
package app.gameover.results;

import app.util.Languages;

import java.text.Collator;
import java.util.Comparator;

import words2.common.dto.LanguageDto;

class WordComparator implements Comparator<WordItem> {
  private final Collator collator;

  WordComparator(LanguageDto language) {
    this.collator = Languages.getCollator(language);
  }

  @Override
  public int compare(WordItem w1, WordItem w2) {
    if (w1 == w2) {
      return 0;
    }

    if (w1.word.length() == w2.word.length()) {
      return collator.compare(w1.word, w2.word);
    } else {
      return w2.word.length() - w1.word.length();
    }
  }
}
