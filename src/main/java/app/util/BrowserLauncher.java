package app.util;

import android.app.Activity;
import android.net.Uri;

import app.ui.ActivityTheme;

/**
 * Opens this app's page in the app store, to rate or update it.
 */
public class BrowserLauncher {
    public static void launch(Activity activity, int notFoundMessageRes) {
        ActivityTheme.openUri(activity, Uri.parse("market://details?id=" + activity.getPackageName()), notFoundMessageRes);
    }
}
