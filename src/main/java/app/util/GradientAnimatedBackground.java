/*
 * Colors the animated tile background in a narrow blue hue band, making tiles brighter the farther
 * they sit from a third of the width. A dark gradient is laid over both side edges.
 */
package app.util;

import app.common.RandomSource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class GradientAnimatedBackground extends TileBackgroundDrawable {
	@Override
	protected float brightness(Tile tile) {
		// Brightness grows with the tile's distance from a third of the width. For example, a
		// width of 300 and x 0 give 99*1.5/300+0.3 = 0.795.
		float distance = Math.abs((0.33f * width) - tile.x);
		return distance * 1.5f / width + 0.3F;
	}

	@Override
	protected float hue(Tile tile) {
		// Subtracts nextInt(20) from 212, so with a Random-style bound the hue lies between 193
		// and 212 and can differ between calls.
		return 212 - RandomSource.get().nextInt(20);
	}

	@Override
	protected void drawVignette(Context context, Canvas canvas) {
		Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The left strip covers 15% of the width and fades from nearly opaque dark grey (alpha F0)
		// to fully transparent, because 0x212121 has alpha 0. The null positions spread the three
		// colors evenly.
		Shader shader = new LinearGradient(
			0,
			0,
			width * 0.15f,
			0,
			new int[]{0xF0212121, 0xA0212121, 0x212121},
			null,
			Shader.TileMode.CLAMP);
		rectPaint.setShader(shader);
		canvas.drawRect(0, 0, width * 0.15f, height, rectPaint);
		// This mirrors the left strip on the right edge, but it starts at 75%, so it is 25% of the
		// width wide.
		shader = new LinearGradient(
			width * 0.75f,
			0,
			width,
			0,
			new int[]{0x212121, 0xA0212121, 0xF0212121},
			null,
			Shader.TileMode.CLAMP);
		rectPaint.setShader(shader);
		canvas.drawRect(width * 0.75f, 0, width, height, rectPaint);
	}
}
