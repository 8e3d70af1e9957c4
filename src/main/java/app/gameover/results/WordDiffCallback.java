/*
 * Tells DiffUtil how two WordItem lists relate: items match when both word and coordinates are
 * equal, so a separator (null coordinates) never matches the word item it takes its word from.
 * Contents count as unchanged whenever items match, so no change events are reported.
 */
package app.gameover.results;

import java.util.List;
import java.util.Objects;

import androidx.recyclerview.widget.DiffUtil;

public class WordDiffCallback extends DiffUtil.Callback {
  private final List<WordItem> oldItems;
  private final List<WordItem> newItems;

  public WordDiffCallback(List<WordItem> oldItems, List<WordItem> newItems) {
    this.oldItems = oldItems;
    this.newItems = newItems;
  }

  // size of the old list
  @Override
  public int getOldListSize() {
    return oldItems.size();
  }

  // size of the new list
  @Override
  public int getNewListSize() {
    return newItems.size();
  }

  @Override
  public boolean areContentsTheSame(int oldPos, int newPos) {
    return areItemsTheSame(oldPos, newPos);
  }

  @Override
  public boolean areItemsTheSame(int oldPos, int newPos) {
    WordItem oldItem = oldItems.get(oldPos);
    WordItem newItem = newItems.get(newPos);

    return oldItem.word.equals(newItem.word)
        && Objects.equals(oldItem.getCoords(), newItem.getCoords());
  }
}
