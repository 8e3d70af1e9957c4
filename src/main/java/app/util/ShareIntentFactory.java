package app.util;

import android.content.Context;
import android.content.Intent;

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
}
