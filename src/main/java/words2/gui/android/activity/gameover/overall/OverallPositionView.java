/*
 * Draws a filled anti-aliased circle in the color given to set, centered vertically, with a radius
 * of half the view width; a color of 0 draws nothing, and clear passes 0.
 */
package words2.gui.android.activity.gameover.overall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class OverallPositionView extends View
{
	private int color;
	private Paint paint;

	public OverallPositionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void initPaint()
	{
		if (paint != null)
			return;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		initPaint();
		if (color == 0)
			return;
		paint.setColor(color);
		// A 40 px wide view gets a 20 px radius centered at x = 20, so the circle touches both
		// sides whatever the height.
		int radius = getWidth() / 2;
		canvas.drawCircle(radius, getHeight() / 2f, (float)radius, paint);
	}

	public void set(int color)
	{
		this.color = color;
		invalidate();
	}

	public void clear()
	{
		set(0);
	}

}
