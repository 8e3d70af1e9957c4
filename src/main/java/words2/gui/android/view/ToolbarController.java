/*
 * Installs the activity's Toolbar as its support action bar, with either a menu icon or a back
 * arrow as the home indicator. It can fade the toolbar in and out over 250 ms and set its title.
 */
package words2.gui.android.view;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import words2.gui.android.R;

public class ToolbarController {

	private final static Interpolator accelerateInterpolator = new AccelerateInterpolator();
	private final static Interpolator decelerateInterpolator = new DecelerateInterpolator();

	private final Toolbar toolbar;
	private final ActionBar actionBar;

	public ToolbarController(final AppCompatActivity activity, final boolean backEnabled, final boolean showDrawer) {
		toolbar = activity.findViewById(R.id.toolbar);
		activity.setSupportActionBar(toolbar);
		actionBar = activity.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// showDrawer only picks the icon, while backEnabled controls whether the title is shown.
		actionBar.setHomeAsUpIndicator(showDrawer ? R.drawable.ic_menu : R.drawable.ic_arrow_back);
		actionBar.setDisplayShowTitleEnabled(backEnabled);
	}

	public ToolbarController(final AppCompatActivity activity) {
		this(activity, true, true);
	}

	public void hideToolbar() {
		// Animates only alpha, so the toolbar keeps its place in the layout while it is invisible.
		toolbar.animate().alpha(0f).setInterpolator(accelerateInterpolator)
				.setDuration(250)
				.start();
	}

	public void showToolbar() {
		toolbar.animate().alpha(1f).setInterpolator(decelerateInterpolator).setDuration(250)
				.start();
	}

	public void setTitle(CharSequence title) {
		actionBar.setTitle(title);
	}
}
