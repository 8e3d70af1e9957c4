package words2.gui.android.activity.gameover.results;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical bar over the row's full height marking a player who found the row's word. The bar is
 * rounded at the top where a run of such rows starts and at the bottom where it ends, and square
 * elsewhere, so the bars of neighbouring rows join into one.
 */
public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private boolean runStart;
    private boolean runEnd;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(int color, boolean runStart, boolean runEnd) {
        paint.setColor(color);
        this.runStart = runStart;
        this.runEnd = runEnd;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getWidth() / 2f;
        float top = runStart ? r : 0;
        float bottom = runEnd ? r : 0;
        bounds.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(bounds, new float[] {top, top, top, top, bottom, bottom, bottom, bottom}, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
