package app.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Provide instances of Typeface
 */
public class TypefaceProvider {

    /**
     * Create bold monospace font
     *
     * @param context providing the resources
     * @return the Typeface
     */
    public static Typeface createMonoBold(Context context) {
        // The context is unused; the result depends only on the system monospace family.
        return Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
    }
}
