package words2.gui.android.activity.game.ending;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import words2.gui.android.activity.game.FieldViewEndingAnimation;

/**
 * Time is up: a red glow grows behind the tiles, row after row from the top.
 */
public class TimeoutAnimation extends FieldViewEndingAnimation {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimeoutAnimation(View view, int columnCount) {
        super(view, columnCount);
        paint.setColor(0xffe53935);
    }

    @Override
    protected void drawCell(Canvas canvas, float cellSize, int col, int row, int index) {
        // Row r starts growing when the wave reaches it and is full one row later.
        float grown = Math.max(0f, Math.min(1f, getPercentage() * (columnCount + 1) - row));
        if (grown > 0f) {
            canvas.drawCircle((col + 0.5f) * cellSize, (row + 0.5f) * cellSize, grown * cellSize * 0.7f, paint);
        }
    }

    @Override
    public long getDuration() {
        return 1200;
    }

    @Override
    public float getStartValue() {
        return 1f;
    }
}
