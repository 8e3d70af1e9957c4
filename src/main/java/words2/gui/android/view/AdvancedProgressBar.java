/*
 * Starts as an indeterminate spinner set to GONE. show and hide switch it between VISIBLE and
 * GONE, so the layout reflows around it.
 */
package words2.gui.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * An indeterminate progress bar that requests show while they run.
 */
public class AdvancedProgressBar extends ProgressBar {
    public AdvancedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
