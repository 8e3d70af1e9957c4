/*
 * Backs the dictionary list. It shows a header row and the accepted words, then, when any exist, a
 * second header and the unaccepted words, each section sorted longest first. getWord and
 * isAcceptedPosition map rows to words by position arithmetic. A tap toggles a word in the mark
 * set of its section and rebinds the row, whose backgrounds, text colour, icon and tint show
 * whether it is marked. DictionaryActivity fills the mark sets through updateSets and reads them
 * back through the getters.
 */
package words2.gui.android.activity.dict;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Languages;
import app.util.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import words2.common.dto.LanguageDto;
import words2.gui.android.R;

public class WordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LanguageDto language;

    /**
     * Holder for a word row; as an inner class it reaches the adapter's lists and mark sets
     * directly.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final RelativeLayout container;
        final View backgroundView;
        final TextView wordView;
        final ImageView iconView;

        ItemViewHolder(View v) {
            super(v);
            backgroundView = v.findViewById(R.id.backgroundView);
            container = v.findViewById(R.id.container);
            wordView = v.findViewById(R.id.wordTextView);
            iconView = v.findViewById(R.id.iconView);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // The position is read at click time, so the row maps to the word currently bound
            // there.
            int index = getBindingAdapterPosition();

            boolean isAccepted = isAcceptedPosition(index);
            String word = getWord(index);

            Set<String> set = isAccepted ? acceptedSet : unacceptedSet;
            if (set.contains(word)) {
                set.remove(word);
            } else {
                set.add(word);
            }

            // Only this row is rebound, which redraws its marked or unmarked look.
            notifyItemChanged(index);
        }

        @Override
        public boolean onLongClick(View view) {
            int index = getBindingAdapterPosition();

            String word = getWord(index);

            // A long press leaves the marks alone and hands the word and language to
            // Languages.openSearch; returning true consumes the press, so no click follows.
            Languages.openSearch(view.getContext(), language, word);

            return true;
        }
    }

    // positions count the header rows in front of each section
    private String getWord(int index) {
        // Example with three accepted words: positions 1 to 3 give accepted indices 0 to 2,
        // position 4 is the second header, and position 5 gives 5-1-3-1 = 0, the first unaccepted
        // word.
        return isAcceptedPosition(index)
                ? acceptedWords.get(index-1)
                : unacceptedWords.get(index-1-acceptedWords.size()-1);
    }

    @SuppressLint("NotifyDataSetChanged")
    void updateSets(Set<String> acceptedWords, Set<String> unacceptedWords) {
        // The sets are cleared and refilled in place, so the objects returned by the getters stay
        // the same. notifyDataSetChanged then rebinds all rows.
        this.acceptedSet.clear();
        this.acceptedSet.addAll(acceptedWords);

        this.unacceptedSet.clear();
        this.unacceptedSet.addAll(unacceptedWords);

        this.notifyDataSetChanged();
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // Only the header at position 0 belongs to the accepted section; any other header
            // position is the unaccepted one.
            boolean isAppearingWords = position == 0;
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.headerText.setTextColor(isAppearingWords? 0xFF2E7D32 : 0xFFC62828);
            h.headerText.setText(isAppearingWords? R.string.accepted_words : R.string.unaccepted_words);

        } else {
            ItemViewHolder h = (ItemViewHolder) holder;

            boolean isAccepted = isAcceptedPosition(position);
            String word = getWord(position);
            h.wordView.setText(word.toUpperCase());

            int icon;
            boolean onGrey;
            boolean darkText;
            // In the accepted section a marked word gets ic_remove_circle with the
            // rounded_ripple_black and row_background backgrounds, and an unmarked one gets
            // ic_add_circle_outline.
            if (isAccepted) {
                onGrey = acceptedSet.contains(word);
                darkText = !onGrey;
                icon = darkText ? R.drawable.ic_add_circle_outline : R.drawable.ic_remove_circle;
            } else {
                onGrey = unacceptedSet.contains(word);
                icon = onGrey ? R.drawable.ic_add_circle : R.drawable.ic_remove_circle_outline;
                darkText = onGrey;
            }

            h.container.setBackgroundResource(onGrey ? R.drawable.rounded_ripple_black : R.drawable.rounded_ripple);
            h.backgroundView.setBackgroundResource(onGrey ? R.drawable.row_background : 0);

            // Text colour by case: marked accepted keeps 0xFFBDBDBD, marked unaccepted gets
            // 0xFFFAFAFA, unmarked accepted gets 0xFF424242, and unmarked unaccepted keeps
            // 0xFFBDBDBD.
            int color = 0xFFBDBDBD;
            if (onGrey) {
                if (!isAccepted) {
                    color = 0xFFFAFAFA;
                }
            } else if (darkText) {
                color = 0xFF424242;
            }
            ColorStateList colorStateList = UiHelper.colorStateList(color);
            h.wordView.setTextColor(colorStateList);

            h.iconView.setImageDrawable(ContextCompat.getDrawable(h.iconView.getContext(), icon));

            // Icon tint by case: marked accepted 0xFFEF5350, marked unaccepted 0xFF66BB6A, and any
            // unmarked row 0xFF757575.
            color = onGrey ? isAccepted ? 0xFFEF5350 : 0xFF66BB6A : 0xFF757575;
            colorStateList = UiHelper.colorStateList(color);
            ImageViewCompat.setImageTintList(h.iconView, colorStateList);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for the two header positions; every other type builds a word
        // row.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dict_header, parent, false);
            return new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dict_word, parent, false);
            return new ItemViewHolder(v);
        }
    }

    private boolean isAcceptedPosition(int position) {
        // True for the first header and the accepted words; with three accepted words that is
        // positions 0 to 3.
        return position <= acceptedWords.size();
    }

    @Override
    public int getItemCount() {
        // The accepted header is always counted, even with no accepted words, but the unaccepted
        // header only when that list is non-empty. Example: 3 accepted and 2 unaccepted give
        // 3+1+2+1 = 7 rows, while 3 and 0 give 4.
        return acceptedWords.size()+1 + (unacceptedWords.isEmpty() ? 0 : unacceptedWords.size()+1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position acceptedWords.size()+1 is the unaccepted header. With an empty unaccepted list
        // it equals getItemCount, so it is never asked for.
        return position == 0 || position == acceptedWords.size()+1 ? 0 : 1;
    }

    private final List<String> acceptedWords;
    private final List<String> unacceptedWords;
    /**
     * Mark sets, filled by taps and by updateSets; both start empty.
     */
    private final Set<String> unacceptedSet;
    private final Set<String> acceptedSet;



    WordListAdapter(LanguageDto lang, Set<String> acceptedWords, Set<String> unacceptedWords) {
        this.language = lang;
        // The incoming sets are copied into lists so they can be sorted and indexed, which leaves
        // the caller's sets unchanged.
        this.acceptedWords = new ArrayList<>(acceptedWords);
        this.unacceptedWords = new ArrayList<>(unacceptedWords);
        unacceptedSet = new HashSet<>();
        acceptedSet = new HashSet<>();
        WordComparator comparator = new WordComparator(lang);
        Collections.sort(this.acceptedWords, comparator);
        Collections.sort(this.unacceptedWords, comparator);
    }

    /**
     * Returns the live set, not a copy; DictionaryActivity copies it before saving.
     */
    Set<String> getUnacceptedSet() {
        return unacceptedSet;
    }

    Set<String> getAcceptedSet() {
        return acceptedSet;
    }
}
