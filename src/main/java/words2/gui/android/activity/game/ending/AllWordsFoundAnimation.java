/*
 * Lights the cells with green circles in a clockwise spiral, from the top-left corner inwards, as
 * the animation's percentage rises. The constructor builds the visiting order once. litCount turns
 * the current percentage into a number of cells, and both drawCell and getFoundIndices use that
 * count, so a cell is reported as found exactly when it is drawn.
 */
package words2.gui.android.activity.game.ending;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import words2.gui.android.activity.game.FieldViewEndingAnimation;

/**
 * Every word found: the cells light up green one by one, spiralling in from the top-left corner.
 */
public class AllWordsFoundAnimation extends FieldViewEndingAnimation {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Row-major cell indices in the order they light up. */
    private final List<Integer> order = new ArrayList<>();

    public AllWordsFoundAnimation(View view, int columnCount) {
        super(view, columnCount);
        paint.setColor(0xff43a047);
        // Four bounds shrink by one ring on each pass: top row left to right, right column down,
        // bottom row right to left, left column up. On a 3-wide grid this visits
        // (0,0),(1,0),(2,0),(2,1),(2,2),(1,2),(0,2),(0,1), then the centre (1,1).
        int top = 0, left = 0, bottom = columnCount - 1, right = columnCount - 1;
        while (top <= bottom && left <= right) {
            for (int x = left; x <= right; x++) order.add(cellIndex(x, top));
            for (int y = top + 1; y <= bottom; y++) order.add(cellIndex(right, y));
            // These guards stop a single remaining row or column from being added twice.
            if (top < bottom) for (int x = right - 1; x >= left; x--) order.add(cellIndex(x, bottom));
            if (left < right) for (int y = bottom - 1; y > top; y--) order.add(cellIndex(left, y));
            top++; left++; bottom--; right--;
        }
    }

    /** The cells lit so far, as row-major indices. */
    public List<Integer> getFoundIndices() {
        return new ArrayList<>(order.subList(0, litCount()));
    }

    private int litCount() {
        // Example: 25 cells at 0.5 gives round(12.5) = 13 lit cells; the min keeps the count
        // within the list's size.
        return Math.min(order.size(), Math.round(getPercentage() * order.size()));
    }

    @Override
    protected void drawCell(Canvas canvas, float cellSize, int col, int row, int index) {
        // A cell is lit when its place in the spiral falls below the lit count.
        if (order.indexOf(index) < litCount()) {
            canvas.drawCircle((col + 0.5f) * cellSize, (row + 0.5f) * cellSize, cellSize * 0.7f, paint);
        }
    }

    @Override
    public long getDuration() {
        return 1600;
    }

    @Override
    public float getStartValue() {
        return 1f;
    }
}
