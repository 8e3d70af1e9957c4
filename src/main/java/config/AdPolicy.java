package config;

import android.app.Activity;

import app.core.AdGatedActivity;

/**
 * When a full-screen interstitial must not be shown on a screen.
 */
public class AdPolicy {
    /**
     * Blocked while the screen is closing or not started: an interstitial would land on a screen
     * the player has left.
     */
    public static boolean isBlocked(Activity activity) {
        return activity.isFinishing() || (activity instanceof AdGatedActivity && !((AdGatedActivity) activity).isStarted());
    }
}
