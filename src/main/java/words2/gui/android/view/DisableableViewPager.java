/*
 * A ViewPager whose swipe paging can be switched off. While swipeEnabled is false, both touch
 * hooks return false without calling ViewPager, so the pager neither intercepts nor consumes
 * touches.
 */
package words2.gui.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DisableableViewPager extends ViewPager
{

	public DisableableViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return (this.swipeEnabled ? super.onInterceptTouchEvent(ev) : false);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return (this.swipeEnabled ? super.onTouchEvent(event) : false);
	}
	
	public void setSwipeEnabled(boolean enabled)
	{
		this.swipeEnabled = enabled;
	}
	/**
	 * Starts true, so paging works normally until setSwipeEnabled(false) is called.
	 */
	private boolean swipeEnabled = true;
}
