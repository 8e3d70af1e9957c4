package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Screen-wide helpers shared by the activities.
 */
public class ActivityTheme {
    /** Opens the address in a browser; shows the given message when none can open it. */
    public static void openUri(Context context, Uri uri, int notFoundMessageRes) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, notFoundMessageRes, Toast.LENGTH_LONG).show();
        }
    }
}
