package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import words2.gui.android.R;

/** Builds the intent that shares a link to a user's profile. */
public class ShareIntentFactory {

    public static Intent create(Long userId, Context context) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_profile_subject));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_profile_message,
                UserIdFormat.formatUserId(userId)) + "\n\nhttps://game.example/users/" + userId);
        return intent;
    }

    /** Reads links shaped like /users/<id>, as create writes them; null without a numeric id. */
    public static Long parseUserLink(Intent intent) {
        final Uri uri = intent == null ? null : intent.getData();
        if (uri == null || uri.getPathSegments().size() < 2 || !uri.getPathSegments().get(0).equals("users")) {
            return null;
        }
        try {
            return Long.valueOf(uri.getPathSegments().get(1));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
