package words2.gui.android.activity.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import words2.gui.android.R;

public class GameDrawerLayout extends DrawerLayout {
    /**
     * -1 means not yet read. The field's top is measured on the first touch and cached after that.
     */
    private int fieldTop = -1;

    public GameDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // touches on the field itself are left to the field unless the drawer is open
    private boolean shouldInterceptTouch(MotionEvent event) {
        if (fieldTop==-1) {
            // event.getY() is relative to this layout, so the field's top is taken relative to it too
            int[] loc = new int[2];
            int[] own = new int[2];
            findViewById(R.id.fieldView).getLocationOnScreen(loc);
            getLocationOnScreen(own);
            fieldTop = loc[1] - own[1];
        }

        return isDrawerOpen(GravityCompat.START) || event.getY() < fieldTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (shouldInterceptTouch(ev)) {
            try {
                // An exception from the base intercept is treated as not intercepting.
                return super.onInterceptTouchEvent(ev);
            } catch (NullPointerException npe) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Touches outside the intercept rule are not consumed. An IllegalArgumentException
            // from the base handling is also reported as not consumed.
            return shouldInterceptTouch(ev) ? super.onTouchEvent(ev) : false;
        } catch (IllegalArgumentException iae) {
            return false;
        }
    }
}
