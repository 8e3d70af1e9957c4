package app.util;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Draws an overlay onto the canvas around the given reference y.
 */
public interface OverlayDrawer {
	void draw(Context context, Canvas canvas, Float referenceY);
}
