package app.util;

import android.view.View;

/**
 * Before Android P hardware acceleration ignores Paint.setShadowLayer on shapes, so views that draw
 * tile shadows render in software there.
 */
public final class LegacyRendering {

    private LegacyRendering() {
    }

    public static void apply(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
