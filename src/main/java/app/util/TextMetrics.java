package app.util;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Measures the height of a capital letter in the paint's current font and size.
 */
public final class TextMetrics {

    private TextMetrics() {
    }

    public static Rect measure(Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds("W", 0, 1, bounds);
        return bounds;
    }
}
