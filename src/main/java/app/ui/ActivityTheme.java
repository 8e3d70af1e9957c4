package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import words2.gui.android.R;

/**
 * Screen-wide helpers shared by the activities.
 */
public class ActivityTheme {
    /** Gives the screen's status bar the app's dark primary colour. */
    public static void apply(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.primary_dark));
    }

    /** Opens the address in a browser; shows the given message when none can open it. */
    public static void openUri(Context context, Uri uri, int notFoundMessageRes) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, notFoundMessageRes, Toast.LENGTH_LONG).show();
        }
    }
}
