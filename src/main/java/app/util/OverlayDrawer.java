package app.util;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Draws an overlay onto the canvas at the given scale.
 */
public interface OverlayDrawer {
	void draw(Context context, Canvas canvas, Float scale);
}
