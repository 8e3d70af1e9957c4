package words2.gui.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * An indeterminate progress bar that requests show while they run. Shows are counted, so it hides
 * only when every request that showed it has hidden it.
 */
public class AdvancedProgressBar extends ProgressBar {
    private int count;

    public AdvancedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setVisibility(View.GONE);
    }

    public void show() {
        count++;
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (count > 0) {
            count--;
        }
        if (count == 0) {
            setVisibility(View.GONE);
        }
    }
}
