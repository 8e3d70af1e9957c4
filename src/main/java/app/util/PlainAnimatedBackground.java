/*
 * Gives the tile background a flat grey look: every tile has zero saturation and hue, brightness
 * 0.265 and contrast 0.09, colors are not adjusted by distance, and no vignette is drawn.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;

public class PlainAnimatedBackground extends TileBackgroundDrawable {
	@Override
	protected float saturation(Tile tile) {
		return 0f;
	}

	@Override
	protected float brightness(Tile tile) {
		return 0.265f;
	}

	@Override
	protected float contrast(Tile tile) {
		return 0.09f;
	}

	@Override
	protected int adjustColor(float distance, int color) {
		return color;
	}

	@Override
	protected float hue(Tile tile) {
		return 0;
	}

	@Override
	protected void drawVignette(Context context, Canvas canvas) {
	}
}
