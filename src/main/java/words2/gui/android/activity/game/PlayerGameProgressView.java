/*
 * Draws a player's score as a rounded bar over a rounded track, filled in proportion to score over
 * total and capped at full. setup sets the two colours and the total, and setProgress either jumps
 * to a score or animates the drawn value from its current level. onDraw reads that drawn value on
 * every frame.
 */
package words2.gui.android.activity.game;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.ui.ColorMath;
import app.util.UiHelper;

/**
 * A player's score as a bar filling up towards the grid's total score: the bar in the player's
 * palette colour (chosen by the player's slot) over a pale track of the given colour.
 */
public class PlayerGameProgressView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept at 1 or more, so the division in onDraw never divides by zero; a total of 0 or less
     * passed to setup becomes 1.
     */
    private int total = 1;
    /**
     * The score currently drawn, which lags the real score while an animation runs. It starts at
     * 0, so the first animated call grows from empty.
     */
    private float shown;
    private ValueAnimator animator;

    public PlayerGameProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(int slot, int total, int backgroundColor) {
        this.total = Math.max(1, total);
        track.setColor(ColorMath.lighten(backgroundColor, 70));
        bar.setColor(UiHelper.shade700(slot));
        invalidate();
    }

    public void setProgress(int score, boolean animate) {
        // Cancelling first stops an older animation from writing to shown after this call. The new
        // animation then starts from wherever the cancelled one stopped, not from that one's end
        // value.
        if (animator != null) animator.cancel();
        if (animate) {
            animator = ValueAnimator.ofFloat(shown, score);
            animator.setDuration(400);
            animator.addUpdateListener(a -> {
                shown = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            shown = score;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using half the height as the corner radius gives both the track and the bar fully
        // rounded ends.
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, track);
        // Example: total 80 and shown 40 on a 200 px wide view gives a 100 px bar; a score above
        // the total stays at full width.
        float w = getWidth() * Math.min(1f, shown / total);
        // Nothing is drawn at zero width, so an empty score shows the track alone.
        if (w > 0) canvas.drawRoundRect(0, 0, w, getHeight(), r, r, bar);
    }
}
