/*
 * Shows ten four-pointed stars at random spots in the upper middle of the view, each appearing in
 * turn as an ObjectAnimator drives timeValue from 0 to 10 over 20 seconds. The first onDraw builds
 * the star positions, paint and shape once, sizing the shape from the view width, so the view must
 * be laid out before it draws. Each star grows and shrinks along a sine curve while turning half a
 * circle. stopAnimation hides the view and cancels the animator.
 */
package words2.gui.android.activity.gameover.overall;

import app.common.RandomSource;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

public class SparkleAnimationView extends View
{
	private static class SparkleStar
	{
		private final PointF position = new PointF();

		SparkleStar()
		{
			// Positions are fractions of the view size: x in [0.25, 0.75) and y in [0.25, 0.55).
			position.x = RandomSource.get().nextFloat() * 0.5f + 0.25f;
			position.y = RandomSource.get().nextFloat() * 0.3f + 0.25f;
		}
	}

	private List<SparkleStar> sparkles;
	private Path path;
	private Paint paint;
	private ObjectAnimator animator;
	private float timeValue;

	public SparkleAnimationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void initShape()
	{
		if (path != null)
		{
			return;
		}

		sparkles = new ArrayList<>();
		sparkles.add(new SparkleStar());
		int count = 10;
		int retries = 10;
		// Each star after the first gets up to ten tries to land farther from the previous one
		// than a random threshold between 0.15 and 0.25. If every try fails, the last candidate is
		// kept anyway.
		for (int i = 1; i < count; i++)
		{
			SparkleStar last = sparkles.get(i - 1);
			SparkleStar sparkleStar = null;
			// Retry until the new star is far enough from the previous one
			for (int j = 0; j < retries; j++)
			{
				sparkleStar = new SparkleStar();
				double dist = Math
						.sqrt(Math.pow(sparkleStar.position.x - last.position.x, 2) + Math
								.pow(sparkleStar.position.y - last.position.y, 2));
				if (dist > 0.15 + RandomSource.get().nextFloat() * 0.1f)
					break;
			}
			sparkles.add(sparkleStar);
		}

		// The outline has eight vertices. Its long tips reach a quarter of the width and its inner
		// corners reach a sixth of that.
		float size = getWidth() / 4f;
		float smallSize = size / 6;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xfffff176);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		path = new Path();
		path.moveTo(0, -size);
		path.lineTo(smallSize, -smallSize);
		path.lineTo(size, 0);
		path.lineTo(smallSize, smallSize);
		path.lineTo(0, size);
		path.lineTo(-smallSize, smallSize);
		path.lineTo(-size, 0);
		path.lineTo(-smallSize, -smallSize);
	}

	public void startAnimation()
	{

		// ObjectAnimator finds setTimeValue by the property name, so that setter must keep its
		// name.
		animator = ObjectAnimator.ofFloat(this, "timeValue", 0, 10);
		animator.setDuration(20000);
		animator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});
		animator.start();
		setVisibility(View.VISIBLE);
	}

	public void stopAnimation()
	{
		setVisibility(View.INVISIBLE);
		if (animator != null)
			animator.cancel();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		initShape();

		for (int i = 0; i < sparkles.size(); i++)
		{
			SparkleStar sparkleStar = sparkles.get(i);
			// Star i is drawn only while timeValue - i/2 is in [0, 1). Star 3 shows for timeValue
			// in [1.5, 2.5), and the last star ends at 5.5, which is 11 of the 20 seconds.
			float time = timeValue - i / 2f;
			if (time < 0 || time >= 1)
				continue;
			float x = sparkleStar.position.x * getWidth();
			float y = sparkleStar.position.y * getHeight();
			// This is a scale factor for a path that is already in pixels. For a 256 px wide view
			// it peaks at 4 when time is 0.5, and it is 0 at both ends of a star's window.
			float size = (float) Math.sin(time * Math.PI) * getWidth() / 8 / 8;
			// Save and restore keep each star's translate, scale and rotate from adding to the
			// next star's.
			canvas.save();
			canvas.translate(x, y);
			canvas.scale(size, size);
			canvas.rotate(time * 180);
			canvas.drawPath(path, paint);
			canvas.restore();
		}
	}

	@Keep
	public void setTimeValue(float timeValue)
	{
		this.timeValue = timeValue;
		invalidate();
	}

}
