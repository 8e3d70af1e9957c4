/*
 * Shows a "Class N" header row for the leaderboard's rating groups, with the number taken from
 * ClassItem and a fixed text colour.
 */
package words2.gui.android.activity.mainmenu;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rankings.ClassItem;

import words2.gui.android.R;

class ClassHeaderViewHolder extends RecyclerView.ViewHolder {
    protected final TextView label;

    ClassHeaderViewHolder(View view) {
        super(view);

        label = view.findViewById(R.id.textView);
    }

    void bindClass(ClassItem item) {
        // LeaderboardAdapter derives the number as the rating value divided by 100, so 1534
        // appears as "Class 15".
        label.setText("Class " + item.classNumber);
        label.setTextColor(-4342339);
    }
}
