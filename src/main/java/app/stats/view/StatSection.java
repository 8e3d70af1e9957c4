/*
 * Builds a vertical block that adds itself to the parent and gains one row for each addRow or
 * addTextRow call; each row is a weighted label followed by value cells that the caller fills.
 * addRow returns its cells in the shape setValues expects: the count first and an optional
 * percentage second.
 */
package app.stats.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import java.text.NumberFormat;

/** A block of labelled value rows appended to a stats layout. */
public class StatSection extends LinearLayout {

    public StatSection(LinearLayout parent) {
        super(parent.getContext());
        setOrientation(VERTICAL);
        final int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        parent.addView(this, new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }

    /** Sets a row's count and, if the row has one, the count's share of the total. */
    public static void setValues(TextView[] cells, int total, int count) {
        cells[0].setText(String.valueOf(count));
        if (cells.length > 1) {
            // A zero total shows 0% instead of dividing by zero; a count of 3 in a total of 12
            // gives 0.25, shown in the default locale's percent format, e.g. 25%.
            cells[1].setText(NumberFormat.getPercentInstance().format(total == 0 ? 0 : (double) count / total));
        }
    }

    /** @return the row's count cell and, with percentage, its percentage cell */
    public TextView[] addRow(@StringRes int label, boolean percentage) {
        final LinearLayout row = newRow(label);
        final TextView count = cell(row, 0);
        // The percentage cell has a fixed width of 64dp so percentages line up across rows, while
        // the count cell wraps its content.
        return percentage ? new TextView[]{count, cell(row, 64)} : new TextView[]{count};
    }

    /** @return the row's value cell */
    public TextView addTextRow(@StringRes int label) {
        return cell(newRow(label), 0);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    private LinearLayout newRow(@StringRes int label) {
        final LinearLayout row = new LinearLayout(getContext());
        final TextView labelView = new TextView(getContext());
        labelView.setText(label);
        // The label takes the row's remaining width, which pushes the value cells to the end.
        row.addView(labelView, new LayoutParams(0, WRAP_CONTENT, 1));
        addView(row, new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return row;
    }

    private TextView cell(LinearLayout row, int widthDp) {
        final TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.END);
        // widthDp 0 means wrap content; any other value is converted from dp to pixels.
        row.addView(cell, new LayoutParams(widthDp == 0 ? WRAP_CONTENT
                : Math.round(widthDp * getResources().getDisplayMetrics().density), WRAP_CONTENT));
        return cell;
    }
}
