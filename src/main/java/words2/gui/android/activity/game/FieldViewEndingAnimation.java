/*
 * Base for an animation drawn over a grid view's cells. start() drives the percentage property
 * with an ObjectAnimator, and each setPercentage call invalidates the view. draw is called per
 * cell and forwards to the subclass's drawCell with a row-major index. Nothing is drawn while
 * percentage is zero or below.
 */
package words2.gui.android.activity.game;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

public abstract class FieldViewEndingAnimation {
    private final View view;
    protected final int columnCount;

    private float percentage;
    private ObjectAnimator animator;

    public FieldViewEndingAnimation(View view, int columnCount) {
        this.view = view;
        this.columnCount = columnCount;
    }

    public void draw(
            Canvas canvas,
            float cellSize,
            int i,
            int j
                     ) {

        if (percentage <=0) return;

        drawCell(canvas, cellSize, i, j, cellIndex(i,j));
    }

    public int cellIndex(int i, int j) {
        // Row-major index: with 5 columns, i=2 and j=3 give 3*5+2 = 17.
        return j*columnCount+i;
    }

    protected abstract void drawCell(
            Canvas canvas,
            float cellSize,
            int i,
            int j, int index);

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Kept from shrinking because ObjectAnimator finds getPercentage and setPercentage by
     * reflection from the property name "percentage".
     */
    @Keep
    public float getPercentage() {
        return percentage;
    }

    public abstract long getDuration();

    public abstract float getStartValue();

    public void start() {
        // With a single value, ObjectAnimator animates from the current percentage, read through
        // the getter, to getStartValue().
        animator = ObjectAnimator.ofFloat(this, "percentage",  getStartValue());
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(getDuration());
        animator.start();
    }

    @Keep
    public void setPercentage(float percentage) {
        this.percentage = percentage;
        view.invalidate();
    }
}
