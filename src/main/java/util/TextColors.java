package util;

import android.graphics.Color;
import android.widget.TextView;

public class TextColors {
    /**
     * Sets the text colour; with shadow, the text gets a soft shadow in the opposite lightness so
     * that it reads on a busy background.
     */
    public static void apply(TextView view, boolean shadow, int color) {
        view.setTextColor(color);
        if (shadow) {
            final boolean dark = Color.red(color) + Color.green(color) + Color.blue(color) < 384;
            view.setShadowLayer(4f, 0f, 2f, dark ? 0xB0FFFFFF : 0xB0000000);
        } else {
            view.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
        }
    }
}
