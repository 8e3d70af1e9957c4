// Stand-in for the Google Sign-In SDK class
// com.google.android.gms.auth.api.signin.GoogleSignInOptions (not the real SDK), written from the
// project's calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    private GoogleSignInOptions() {
    }

    public static final class Builder {
        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
