/*
 * Holds the title view of a section header row, which WordListAdapter colours and labels for the
 * accepted or unaccepted section.
 */
package words2.gui.android.activity.dict;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import words2.gui.android.R;

class HeaderViewHolder extends RecyclerView.ViewHolder {
    final TextView headerText;

    HeaderViewHolder(View v) {
        super(v);
        headerText = v.findViewById(R.id.headerTextView);
    }
}
