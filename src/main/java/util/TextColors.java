package util;

import android.widget.TextView;

/**
 * Sets a text view's colour, optionally with a soft shadow of the same colour's opposite.
 */
public class TextColors {
    public static void apply(TextView view, boolean shadow, int color) {
        view.setTextColor(color);
        if (shadow) {
            view.setShadowLayer(4f, 0f, 2f, (color & 0x00FFFFFF) == 0 ? 0x80FFFFFF : 0x80000000);
        } else {
            view.setShadowLayer(0f, 0f, 0f, 0);
        }
    }
}
