/*
 * Builds a bold 18sp heading that adds itself at full width to the given layout in its
 * constructor, so creating it is enough to show it.
 */
package app.stats.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

/** The heading above the sections that cover all game modes. */
public class AllModesCell extends TextView {

    public AllModesCell(LinearLayout parent, @StringRes int label) {
        super(parent.getContext());
        setText(label);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // 8dp converted to pixels; 16dp above and 4dp below set the heading apart from the section
        // before it and keep it close to the one it heads.
        final int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad * 2, pad, pad / 2);
        parent.addView(this, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }
}
