/*
 * Builds a mailto send intent carrying the address, the subject and an optional body, then opens a
 * chooser for it. If no installed app can take it, a short toast appears instead.
 */
package mail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the user's mail app with a message to the given address.
 */
public class FeedbackMailer {
    public static void sendMail(Activity activity, String subject, String address, String chooserTitle, String body, String noMailAppText) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        // A null resolve means no app handles mailto links, so the user sees noMailAppText and
        // nothing starts.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, noMailAppText, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
