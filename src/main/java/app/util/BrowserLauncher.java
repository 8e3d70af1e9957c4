package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens this app's page in the app store, to rate or update it.
 */
public class BrowserLauncher {
    public static void launch(Activity activity, int notFoundMessageRes) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, notFoundMessageRes, Toast.LENGTH_LONG).show();
        }
    }
}
