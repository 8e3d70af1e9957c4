/*
 * Creates a frame that inserts itself as the first child of the parent layout and asks the
 * AdManager to fill it with a banner on a transparent background.
 */
package app.stats.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.ads.AdManager;
import words2.gui.android.R;

/** The banner ad's place at the top of a stats layout. */
public class ModeToggleLayout extends FrameLayout {

    public ModeToggleLayout(LinearLayout parent, Activity activity, AdManager adManager) {
        super(activity);
        // Index 0 puts the banner above any views the parent already holds.
        parent.addView(this, 0, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        adManager.createBanner(R.string.admob_ad_unit_id_userprofile_banner,
                adManager.getAdaptiveBannerSize(null), this, Color.TRANSPARENT);
    }
}
