/*
 * Shows a grid's words without revealing them: each row has bullets as long as the word, a score
 * masked as one bullet per digit, and gray player indicators. All data comes from the grid's hash
 * strings, sorted once in the constructor longest first. The first two characters of a string give
 * the word length, and the bits of its fourth character mark which players found the word.
 */
package app.gameover.results;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UiHelper;

import app.game.ScoreCalculator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import words2.common.dto.LetterGridDto;
import words2.gui.android.R;
import words2.gui.android.activity.gameover.results.IndicatorView;

/**
 * Adapter showing the grid's words masked as bullets, together with the players' indicators.
 */
class WordResultsAdapter extends RecyclerView.Adapter<WordViewHolder> {
  private final static int gray = 0xffbdbdbd;
  private static final ScoreCalculator scorer = ScoreCalculator.getInstance();

  private List<String> hashes;

  WordResultsAdapter(LetterGridDto letters) {
    hashes = letters.retrieveHashes();
    // Sorts the list returned by retrieveHashes in place and keeps it; row positions and neighbour
    // checks depend on this order.
    Collections.sort(hashes, new LengthComparator());
  }

  @Override
  public int getItemCount() {
    return hashes.size();
  }

  @Override
  public void onBindViewHolder(WordViewHolder holder, int position) {
    String word = UiHelper.bullets(parseLength(hashes.get(position)));
    // The score is computed from the bullet string, not the hidden word, and only its digit count
    // is shown, e.g. a score of 12 shows two bullets.
    int score = scorer.score(word);

    holder.wordText.setText(word);
    holder.wordText.setTextColor(gray);

    holder.scoreText.setText(UiHelper.bullets(String.valueOf(score).length()));
    holder.scoreText.setTextColor(gray);

    // Slot i reads bit i directly, unlike ResultsAdapter, which maps slots through standings.
    bindIndicator(holder.indicator1, 0, position);
    bindIndicator(holder.indicator2, 1, position);
    bindIndicator(holder.indicator3, 2, position);
    bindIndicator(holder.indicator4, 3, position);
  }

  @Override
  public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_results_word, parent, false);
    return new WordViewHolder(view);
  }

  private void bindIndicator(IndicatorView view, int user, int position) {
    // Positions outside the list count as not found, so the first and last rows always pass true
    // for the matching flag when found.
    boolean prevFound = isFoundBy(user, position - 1);
    boolean found = isFoundBy(user, position);
    boolean nextFound = isFoundBy(user, position + 1);

    if (found) {
      view.show(gray, !prevFound, !nextFound);
    } else {
      view.hide();
    }
  }

  private boolean isFoundBy(int user, int position) {
    if (position < 0 || position >= hashes.size()) {
      return false;
    }

    // Throws for strings shorter than four characters; e.g. a character with code 5, binary 101,
    // marks users 0 and 2 as having found the word.
    char ch = hashes.get(position).charAt(3);
    int bit = (ch >> user) & 1;
    return bit == 1;
  }

  private static int parseLength(String input) {
    // The first two characters are a decimal word length, e.g. "07" gives 7. Strings shorter than
    // two characters throw.
    return Integer.parseInt(input.substring(0, 2));
  }

  private static class LengthComparator implements Comparator<String> {
    @Override
    public int compare(String w1, String w2) {
      // Orders by greater length first; equal lengths fall back to string order, so distinct
      // strings never compare as 0.
      if (w1.equals(w2)) {
        return 0;
      }

      int length1 = parseLength(w1);
      int length2 = parseLength(w2);

      if (length1 == length2) {
        return w1.compareTo(w2);
      } else {
        return length2 - length1;
      }
    }
  }
}
