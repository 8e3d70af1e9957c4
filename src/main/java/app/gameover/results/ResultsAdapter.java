/*
 * Lists a finished grid's words, longest first, with up to four player indicators per row, and
 * lets the user select one word through a support action mode. The constructor builds allWords
 * from the grid and the game plays. It derives foundWords from allWords, putting one separator row
 * in place of each run of missing words, and points visibleItems at one of the two lists.
 * setFoundOnly later swaps between the lists and dispatches the difference through DiffUtil.
 * Selection lives in selectedPosition and actionMode, which selectPosition, clearSelection and the
 * action mode callbacks keep in step with the fragment listener.
 */
package app.gameover.results;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Languages;
import app.util.UiHelper;

import app.grid.GridConfig;
import app.game.ScoreCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import words2.common.dto.GamePlayDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.LetterGridDto;
import words2.common.dto.UserDto;
import words2.common.dto.WordStatsDto;
import words2.gui.android.R;
import words2.gui.android.activity.gameover.GameOverActivity;
import words2.gui.android.activity.gameover.GameStandings;
import words2.gui.android.activity.gameover.results.IndicatorView;

/**
 * Adapter listing the grid's words together with the players who found them.
 */
public class ResultsAdapter extends RecyclerView.Adapter<WordViewHolder> {
  // with at most this amount of missing words, all words are shown by default
  public static int threshold = 10;

  private static final ScoreCalculator scorer = ScoreCalculator.getInstance();

  private final GameOverActivity activity;
  private final GameOverResultsFragment listener;
  private final GameStandings model;
  /**
   * Every word of the grid, sorted by WordComparator; each item's prevBits and nextBits come from
   * its neighbours in this list, not in the visible list.
   */
  private final List<WordItem> allWords = new ArrayList<>();
  /**
   * Found words in the same order, with a separator item (null coordinates, carrying the word of
   * the first missing word) in place of each run of missing words.
   */
  private final List<WordItem> foundWords = new ArrayList<>();
  /**
   * Always refers to allWords or foundWords itself, never to a copy; isShowingFound relies on that
   * identity.
   */
  private List<WordItem> visibleItems;

  private int selectedPosition = RecyclerView.NO_POSITION;
  private int missingCount;
  private ActionMode actionMode;

  ResultsAdapter(GameOverActivity activity, GameOverResultsFragment listener, LetterGridDto letters, GameStandings model,
      boolean showFound) {
    this.activity = activity;
    this.listener = listener;
    this.model = model;

    buildItems(letters, model);
    // This overrides the choice made inside buildItems: all words show unless showFound is set and
    // more than threshold words are missing, e.g. 11 missing with the default of 10.
    visibleItems = allWords;

    if (showFound && missingCount > threshold) {
      visibleItems = foundWords;
    }
  }

  @Override
  public int getItemCount() {
    return visibleItems.size();
  }

  @Override
  public void onBindViewHolder(WordViewHolder holder, int position) {
    WordItem item = visibleItems.get(position);
    holder.wordText.setText(item.word.toUpperCase());

    if (item.isSeparator()) {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
      // Only a separator at position 0 gets the extra top margin; others are set back to 0 because
      // a recycled holder may still carry it.
      params.topMargin = position == 0
          ? activity.getResources().getDimensionPixelSize(R.dimen.gameover_results_separator_margin_top_first)
          : 0;
      holder.itemView.requestLayout();
    } else {
    if (hasSelection() && listener.getStatistics() != null) {
      WordStatsDto stats = listener.getStatistics().wordStats.get(item.word);
      int number = stats == null ? 0 : stats.found;
      // With a selection and loaded statistics, the score column shows how often the word was
      // found across all games as a percentage, e.g. found 3 times in 12 games gives 25.
      holder.scoreText.setText(
          activity.getResources().getString(R.string.number_and_percentage, UiHelper.formatNumber(number * 100.0 / listener.getStatistics().numberOfGames)));
    } else {
      holder.scoreText.setText(String.valueOf(scorer.score(item.word)));
    }
    boolean selected = position == selectedPosition;
    // Player 0 is the first entry of the game plays; words that play did not find are drawn in
    // light gray.
    int textColor = item.isFoundByFirstUser() ? 0xff212121 : 0xffbdbdbd;

    holder.container.setBackgroundResource(selected ? R.drawable.row_background : 0);
    holder.backgroundView.setBackgroundResource(selected ? R.drawable.rounded_ripple_black : R.drawable.rounded_ripple);

    holder.wordText.setTextColor(selected ? 0xfffafafa : textColor);
    if (hasSelection() && listener.getStatistics() != null) {
      WordStatsDto stats = listener.getStatistics().wordStats.get(item.word);
      int number = stats == null ? 0 : stats.found;
      holder.scoreText.setText(
          activity.getResources().getString(R.string.number_and_percentage, UiHelper.formatNumber(number * 100.0 / listener.getStatistics().numberOfGames)));
    } else {
      holder.scoreText.setText(String.valueOf(scorer.score(item.word)));
    }
    holder.scoreText.setTextColor(selected ? 0xfffafafa : textColor);

    // Indicator slots run in reverse standing order: slot 0 shows standing 3 and slot 3 shows
    // standing 0.
    bindIndicator(holder.indicator1, 0, selected, item);
    bindIndicator(holder.indicator2, 1, selected, item);
    bindIndicator(holder.indicator3, 2, selected, item);
    bindIndicator(holder.indicator4, 3, selected, item);
    }
  }

  @Override
  public WordViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    // View type 1 is a word row and 0 a separator, matching getItemViewType.
    if (viewType == 1) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_results_word, parent, false);
      return new WordHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_results_separator, parent, false);
      return new SeparatorHolder(view);
    }
  }

  @Override
  public int getItemViewType(int position) {
    return visibleItems.get(position).isSeparator() ? 0 : 1;
  }

  int getSelectedPosition() {
    return selectedPosition;
  }

  /**
   * Returns the current selected word.
   *
   * @return Selected word.
   */
  String getSelectedWord() {
    return hasSelection() ? visibleItems.get(selectedPosition).word : null;
  }

  /**
   * Returns whether the current game has missing words.
   *
   * @return {@code true} if there are missing words.
   */
  boolean hasMissing() {
    return missingCount > 0;
  }

  boolean hasSelection() {
    return selectedPosition >= 0;
  }

  /**
   * Returns whether the results adapter is displaying found words.
   *
   * @return {@code true} if it displays found words.
   */
  boolean isShowingFound() {
    return visibleItems == foundWords;
  }

  /**
   * Clears the selected position.
   *
   * @param selectCurrent Whether to refresh the previously selected item.
   */
  void clearSelection(boolean selectCurrent) {
    if (actionMode == null) {
      return;
    }

    int previousPosition = selectedPosition;

    // The action mode's onDestroyActionMode callback also resets selectedPosition and actionMode,
    // refreshes every row and shows the podium.
    actionMode.finish();
    actionMode = null;
    selectedPosition = RecyclerView.NO_POSITION;

    if (selectCurrent && previousPosition >= 0) {
      notifyItemChanged(previousPosition);
    }
  }

  /**
   * Selects a position in the adapter from a viewholder click.
   *
   * @param position Position to select.
   */
  void selectPosition(int position) {
    if (position < 0) {
      return;
    }

    WordItem item = visibleItems.get(position);

    selectedPosition = position;

    if (actionMode == null) {
      startActionMode();
    }

    listener.onWordSelected(item.word, item.getCoords());

    // Either condition may fail here: startSupportActionMode can return null, and the listener
    // call runs before the title is set.
    if (actionMode != null && hasSelection()) {
      actionMode.setTitle(item.word.toUpperCase());
    }
  }

  /**
   * Sets whether only found words are to be displayed.
   *
   * @param showFound Should show found words only.
   *
   * @return Updated index of the first changed item.
   */
  public int setFoundOnly(boolean showFound) {
    // Assigned before dispatching so getItemCount already reports the new size when the adapter
    // receives the insert and remove events.
    visibleItems = showFound ? foundWords : allWords;

    // The diff runs from the opposite list to the chosen one, so the events match the screen only
    // when that opposite list was showing; move detection is off.
    DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new WordDiffCallback(showFound ? allWords : foundWords,
        showFound ? foundWords : allWords), false);

    ChangeTrackingCallback callback = new ChangeTrackingCallback(this);
    diff.dispatchUpdatesTo(callback);
    // -1 when nothing was inserted.
    return callback.getFirstChanged();
  }

  private void bindIndicator(IndicatorView view, int user, boolean selected, WordItem item) {
    // user is the indicator slot 0 to 3; with 2 players, slots 0 and 1 map to standings 3 and 2
    // and return without touching the view.
    int standing = 3 - user;

    if (standing >= model.getPlayerCount()) {
      return;
    }

    UserDto current = model.getPlay(standing).user;
    // Found bits are read at the index that getUserIndex returns for this standing's user.
    int userIndex = model.getUserIndex(current.id);

    // Neighbour flags follow allWords order, so in the found-only view a word next to a hidden
    // missing word counts as having no found neighbour on that side.
    boolean prevFound = item.isPrevFoundBy(userIndex);
    boolean found = item.isFoundBy(userIndex);
    boolean nextFound = item.isNextFoundBy(userIndex);

    if (found) {
      // The two flags are true where this user's run of found words starts or ends, and always for
      // the selected row; the selected row also gets the lighter shade.
      view.show(selected ? UiHelper.shade100(userIndex) : UiHelper.shade500(userIndex), !prevFound || selected,
          !nextFound || selected);
    } else {
      view.hide();
    }
  }

  private void buildItems(LetterGridDto letters, GameStandings model) {
    // Maps each word to its coordinate string, which GridConfig reads together with the grid size.
    Map<String, String> words = letters.retrieveWordsWithCoords();
    List<GamePlayDto> plays = model.getGamePlays();

    for (Map.Entry<String, String> entry : words.entrySet()) {
      GridConfig coords = new GridConfig(letters.size, entry.getValue());
      WordItem item = new WordItem(entry.getKey(), coords);
      // Play index i becomes bit i of the found mask, so bindIndicator works only if getUserIndex
      // numbers users in the order of getGamePlays.
      for (int i = 0; i < plays.size(); i++) {
        item.markFoundBy(i, plays.get(i));
      }
      allWords.add(item);
    }

    // Sorting must come before buildFoundWords, which links neighbours and groups missing runs by
    // position in this order.
    Collections.sort(allWords, new WordComparator(getLanguage()));

    buildFoundWords();

    if (hasMissing()) {
      visibleItems = foundWords;
    } else {
      visibleItems = allWords;
    }
  }

  private void buildFoundWords() {
    WordItem last = null;

    for (WordItem nextItem : allWords) {
      if (nextItem.isFoundByAny()) {
        foundWords.add(nextItem);
      } else {
        missingCount++;

        // Adds a separator only for the first missing word of a run, e.g. found, missing, missing,
        // found yields found, separator, found with missingCount 2.
        if (last == null || last.isFoundByAny()) {
          foundWords.add(new WordItem(nextItem.word, null));
        }
      }

      if (last != null) {
        // Links neighbours in allWords order, missing words included, for the indicator flags.
        last.nextBits = nextItem.foundBits;
        nextItem.prevBits = last.foundBits;
      }
      last = nextItem;
    }
  }

  private void finishSelection() {
    clearSelection(false);
    // Tapping a separator drops the selection without refreshing the old row and lets the fragment
    // switch the missing-word display.
    listener.toggleNotFoundWords();
  }

  private LanguageDto getLanguage() {
    return activity.getLanguage();
  }

  private void lookupSelected() {
    if (selectedPosition == RecyclerView.NO_POSITION) {
      return;
    }

    WordItem selectedItem = visibleItems.get(selectedPosition);
    Languages.openSearch(activity, getLanguage(), selectedItem.word);
  }

  private void startActionMode() {
    actionMode = activity.startSupportActionMode(new ActionMode.Callback() {
      @Override
      public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == R.id.edit_dictionary) {
          activity.openDictionary();
          return true;
        } else if (itemId == R.id.word_lookup) {
          lookupSelected();
          return true;
        }

        return false;
      }

      @Override
      @SuppressLint("NotifyDataSetChanged")
      public void onDestroyActionMode(ActionMode actionMode) {
        // Runs however the mode ends, including when the user closes it, so the selection is reset
        // here as well as in clearSelection; the full refresh repaints every row's colours and
        // score column.
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
        ResultsAdapter.this.actionMode = null;
        listener.showPodium();
        activity.showLoading();
      }

      @Override
      public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        activity.hideLoading();
        actionMode.getMenuInflater().inflate(R.menu.gameover_results_actionmode_menu, menu);
        return true;
      }

      @Override
      public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
      }
    });
  }

  class SeparatorHolder extends WordViewHolder {
    SeparatorHolder(View view) {
      super(view);

      backgroundView.setOnClickListener(this::handleClick);
    }

    private void handleClick(View view) {
      finishSelection();
    }
  }

  class WordHolder extends WordViewHolder {
    WordHolder(View view) {
      super(view);

      backgroundView.setOnClickListener(this::handleClick);
      backgroundView.setOnLongClickListener(this::handleLongClick);
    }

    private boolean selectAndLookup() {
      select(true);
      lookupSelected();
      return true;
    }

    private void select(boolean force) {
      int position = getBindingAdapterPosition();
      int previousPosition = selectedPosition;

      // A plain tap toggles: a different row gets selected and the same row gets cleared; a forced
      // select from a long press keeps an already selected row and changes nothing.
      if (position != selectedPosition) {
        selectPosition(position);
      } else if (!force) {
        clearSelection(false);
      } else {
        return;
      }

      // Refreshes both the old and the new row so the highlight moves; after a toggle-off both are
      // the same row.
      if (previousPosition >= 0) {
        notifyItemChanged(previousPosition);
      }
      notifyItemChanged(position);
    }

    private void handleClick(View view) {
      select(false);
    }

    private boolean handleLongClick(View view) {
      // A long press selects the row if needed and then opens the language search for the word;
      // returning true consumes the event.
      return selectAndLookup();
    }
  }
}
