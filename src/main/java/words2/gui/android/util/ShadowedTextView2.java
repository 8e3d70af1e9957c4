/*
 * Paints its text itself in place of the superclass drawing, optionally over a blurred, stroked
 * copy in the shadow colour. Both paints are built from the view's current text size, typeface and
 * colours, and are rebuilt when the text size changes. The blur filter is created on the first
 * draw after each rebuild from the size at that time. Text is centred vertically by its measured
 * bounds and horizontally only when the alignment is TEXT_ALIGNMENT_CENTER.
 */
package words2.gui.android.util;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ShadowedTextView2 extends AppCompatTextView {
    protected Paint shadowPaint;
    protected Paint textPaint;
    protected BlurMaskFilter blurFilter;
    private final Rect textBounds = new Rect();

    public ShadowedTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    @Override
    public void draw(Canvas canvas) {
        String text = getText().toString();
        if (blurFilter == null) {
            // Stroke width is a third of the text size but at least 8, so size 36 gives 12 and
            // size 18 gives 8; the blur radius is a plain third.
            shadowPaint.setStrokeWidth(Math.max(8, getTextSize() / 3));
            blurFilter = new BlurMaskFilter(getTextSize() / 3, BlurMaskFilter.Blur.NORMAL);
            shadowPaint.setMaskFilter(blurFilter);
        }
        // Measured on every draw, so a new text is centred by its own bounds.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Other alignments draw from the left edge, matching the paints' LEFT alignment.
        float x = 0;
        if (getTextAlignment() == TEXT_ALIGNMENT_CENTER) {
            x = getWidth() / 2.0f - textBounds.width() / 2.0f;
        }

        // A shadow colour of 0 skips the shadow pass entirely.
        if (getShadowColor() != 0) {
            shadowPaint.setColor(getShadowColor());
            // The baseline sits half the bounds height below the middle, for example height 100
            // and bounds height 30 give 65.
            canvas.drawText(text, x, getHeight() / 2.0f + textBounds.height() / 2.0f, shadowPaint);
        }

        canvas.drawText(text, x, getHeight() / 2.0f + textBounds.height() / 2.0f, textPaint);
    }

    protected Paint createPaint(int color, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(color);
        paint.setStyle(style);
        paint.setTypeface(getTypeface());
        return paint;
    }

    protected void initPaints() {
        shadowPaint = createPaint(getShadowColor(), Paint.Style.FILL_AND_STROKE);
        textPaint = createPaint(getTextColors().getDefaultColor(), Paint.Style.FILL);
        blurFilter = null; // initialized on the first `draw`
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Rebuilding also resets the blur filter, so stroke and blur are recomputed for the new
        // size on the next draw.
        initPaints();
    }
}
