/*
 * Holds the three text views of one ranking row. They are looked up once when the holder is built,
 * so binding a row only has to set their text.
 */
package words2.gui.android.activity.mainmenu;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import words2.gui.android.R;

/**
 * A ranking row: position, name and score (or record).
 */
class RowViewHolder extends RecyclerView.ViewHolder {
    protected final TextView positionView;
    protected final TextView nameView;
    protected final TextView scoreView;

    RowViewHolder(View view) {
        super(view);
        positionView = view.findViewById(R.id.positionTextView);
        nameView = view.findViewById(R.id.nameTextView);
        scoreView = view.findViewById(R.id.scoreTextView);
    }
}
