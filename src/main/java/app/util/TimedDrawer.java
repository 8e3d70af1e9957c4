/*
 * Draws one animation frame onto a canvas, given the total duration and elapsed time.
 */
package app.util;

import android.graphics.Canvas;

public interface TimedDrawer {
	void draw(long duration, long elapsed, Canvas canvas);
}
