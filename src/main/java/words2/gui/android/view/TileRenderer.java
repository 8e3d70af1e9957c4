/*
 * Draws one letter tile on a Canvas in order: an optional drop shadow, a filled or outlined
 * background, an optional clip to the tile shape, an optional inner rectangle, and then the
 * letter. All helpers share the one tmpRect, so drawTile depends on their order.
 * drawTileBackground leaves the tile bounds in it, the clip path is built from those bounds, and
 * drawTileInset then shrinks it further.
 */
package words2.gui.android.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;

import java.util.HashMap;
import java.util.Map;

public class TileRenderer {

	private final RectF tmpRect = new RectF();
	/**
	 * Clip paths keyed by y * 100 + x are reused across draws; the keys stay distinct while x is
	 * below 100.
	 */
	private final Map<Integer, Path> pathCache = new HashMap<>();
	/**
	 * DST_OUT erases the destination wherever the source draws, which lets text punch
	 * letter-shaped holes.
	 */
	private final PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

	protected void drawTileBackground(final Canvas canvas, final float size, final float x, final int y,
									  Float r, final float p, final Paint bgPaint, final int borderColor, final boolean doFill) {
		// Grid cell coordinates are scaled by size and shrunk by p on each side, e.g. size 100, x
		// 2, y 1, p 4 gives (204, 104, 296, 196).
		tmpRect.set(x * size + p, y * size + p, x * size + size - p, y * size + size - p);
		bgPaint.setColor(borderColor);

		float thickness = 0f;
		// A stroke is centered on its outline, so the rect and radius shrink by half the thickness
		// to keep the border inside the tile; size 100 gives thickness 5 and an inset of 2.5.
		if (!doFill) {
			// draw a border with no background
			thickness = size * 0.05f;
			bgPaint.setStyle(Paint.Style.STROKE);
			bgPaint.setStrokeWidth(thickness);
			tmpRect.inset(thickness / 2f, thickness / 2f);

			if (r != null) {
				r -= thickness / 2f;
			}
		} else {
			bgPaint.setStyle(Paint.Style.FILL);
		}

		if (r != null) {
			canvas.drawRoundRect(tmpRect, r, r, bgPaint);
		} else {
			canvas.drawRect(tmpRect, bgPaint);
		}
	}

	protected void drawTileShadow(final Canvas canvas, final float size, final float x, final int y, final Float r,
								  final float shadowRadius, final float p, final Paint bgPaint, final int shadowColor) {
		tmpRect.set(x * size + p, y * size + p, x * size + size - p, y * size + size - p);

		// smaller the rect to push it down so the shadow is visible
		float inset = shadowRadius / 3f;
		tmpRect.top += inset;
		tmpRect.bottom -= inset;
		tmpRect.left += inset;
		tmpRect.right -= inset;

		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(shadowColor);
		// The shadow is offset downward by the same inset that shrank the rect.
		bgPaint.setShadowLayer(shadowRadius, 0f, inset, shadowColor);

		if (r != null) {
			canvas.drawRoundRect(tmpRect, r, r, bgPaint);
		} else {
			canvas.drawRect(tmpRect, bgPaint);
		}

		// Cleared so later draws with this shared paint carry no shadow.
		bgPaint.clearShadowLayer();
	}

	protected void drawTileInset(final Canvas canvas, final float size, final float p, final Paint bgPaint,
								 final int borderColor, final Float r) {
		// Here p is a fraction of size, not pixels: size 100 and p 0.1 shrink tmpRect by 10 on
		// each side and the corner radius by 10.
		float insetValue = size * p;
		tmpRect.top += insetValue;
		tmpRect.bottom -= insetValue;
		tmpRect.left += insetValue;
		tmpRect.right -= insetValue;
		bgPaint.setColor(borderColor);

		if (r != null) {
			canvas.drawRoundRect(tmpRect, r - insetValue, r - insetValue, bgPaint);
		} else {
			canvas.drawRect(tmpRect, bgPaint);
		}
	}

	public void drawTile(final Canvas canvas, final Paint bgPaint, final Paint textPaint, final int backgroundColor,
						 final float size, final int x, final int y, final float p, final int textHeight,
						 final String s, final int borderColor, final int fillColor, final float borderSize,
						 final Float shadowRadius, final int shadowColor, final Float radius) {
		// A zero borderColor means the tile is drawn only as an outline in fillColor. Otherwise
		// the tile is filled with fillColor and an inner rectangle is drawn in borderColor.
		boolean doFill = borderColor != 0;
		final float offsetSize = p / 2f;

		final Float r;
		if(radius == null) {
			r = null;
		}
		else {
			// The radius is given as a fraction of the tile size.
			r = radius * size;
		}

		if (shadowRadius != null) {
			drawTileShadow(canvas, size, x, y, r, shadowRadius, offsetSize, bgPaint, shadowColor);
		}

		drawTileBackground(canvas, size, x, y, r, offsetSize, bgPaint, fillColor, doFill);

		if (backgroundColor != 0) {
			// A clip can only shrink, so the canvas is saved and restored around the tile's clip.
			canvas.save();

			// clip out the tile shape so we don't have to worry about the bounds
			int key = y * 100 + x;
			Path tilePath = pathCache.get(key);
			if (tilePath == null) {
				tilePath = new Path();
				pathCache.put(key, tilePath);
			}
			// At this point tmpRect holds the background bounds, which is why this runs before
			// drawTileInset shrinks it. The shape is rebuilt on each call, as size, padding and
			// radius may change between draws.
			tilePath.reset();
			if (r != null) {
				tilePath.addRoundRect(tmpRect, r, r, Path.Direction.CW);
			} else {
				tilePath.addRect(tmpRect, Path.Direction.CW);
			}
			canvas.clipPath(tilePath);
		}

		if (doFill) {
			// draw small rounded rectangle in the middle of the square
			drawTileInset(canvas, size, borderSize, bgPaint, borderColor, r);
		}

		drawLetter(canvas, textPaint, backgroundColor, size, x, y, textHeight, s, offsetSize);

		if (backgroundColor != 0) {
			// Pairs with the save above so the clip doesn't carry over to the next tile.
			canvas.restore();
		}
	}

	protected void drawLetter(final Canvas canvas, final Paint textPaint, final int backgroundColor, final float size,
							  final float x, final int y, final int textHeight, final String s, final float offsetSize) {
		// offsetSize cancels in both formulas, leaving tx = x * size + size / 2 and ty = y * size
		// + size - (size - textHeight) / 2 + 0.02 * size; size 100, textHeight 60 and y 0 give ty
		// = 82.
		float tx = x * size + offsetSize + (size / 2f - offsetSize);
		float ty = y * size + size - offsetSize - ((size - textHeight) / 2f - offsetSize) + 0.02f * size;

		if (textPaint != null) {
			boolean clear = false;
			Xfermode oldXfermode = null;
			// A transparent text color selects hole mode, and it needs an opaque color because
			// DST_OUT erases by the source alpha. Afterwards the paint goes back to transparent
			// with its previous Xfermode.
			if (textPaint.getColor() == 0) {
				// prepare for text hole drawing
				clear = true;
				oldXfermode = textPaint.getXfermode();
				textPaint.setXfermode(clearXfermode);
				textPaint.setColor(0xfffafafa);
			}

			if (backgroundColor != 0) {
				int oldColor = textPaint.getColor();
				textPaint.setColor(backgroundColor);
				// Draws the letter again at each diagonal offset from 1 to size - 1 in
				// backgroundColor, forming a long trailing shadow that the tile clip cuts off at
				// the tile edge.
				for (int c = 1; c < size; c++) {
					canvas.drawText(s, tx + c, ty + c, textPaint);
				}

				textPaint.setColor(oldColor);
			}

			canvas.drawText(s, tx, ty, textPaint);

			if (clear) {
				textPaint.setColor(0x00000000);
				textPaint.setXfermode(oldXfermode);
			}
		}
	}
}
