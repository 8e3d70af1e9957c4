/*
 * Pads above the first adapter item and below the last; every other item and all horizontal insets
 * stay zero.
 */
package app.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Add spacing above first row and below last row
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int topSpacing;
    private final int bottomSpacing;

    public SpacingItemDecoration(int spacing) {
        this(spacing, spacing);
    }

    public SpacingItemDecoration(int topSpacing, int bottomSpacing) {
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The adapter's total count, not the visible children, decides which item is last.
        int itemCount = parent.getAdapter().getItemCount();
        int position = parent.getChildAdapterPosition(view);

        int top = (position == 0
                ? topSpacing
                : 0);

        // With a single item, position 0 is both first and last, so it gets both spacings.
        int bottom = (position == itemCount - 1
                ? bottomSpacing
                : 0);

        outRect.set(0, top, 0, bottom);
    }
}
