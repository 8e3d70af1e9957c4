// Stand-in for the Google Sign-In SDK type com.google.android.gms.auth.api.signin.GoogleSignInApi
// (not the real SDK), written from the project's calls. Reached as Auth.GoogleSignInApi.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final int SUCCESS = 0;

    /** Opens the stand-in sign-in screen, where the user types an e-mail address. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInStandInActivity.class);
    }

    /** No e-mail in the result (Cancel, Back, or no data) gives a cancelled, unsuccessful result. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInStandInActivity.EXTRA_EMAIL);
        if (TextUtils.isEmpty(email)) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(email), new Status(SUCCESS));
    }

    public void signOut(GoogleApiClient client) {
    }
}
