// Stand-in for the Google Sign-In SDK class
// com.google.android.gms.auth.api.signin.GoogleSignInAccount (not the real SDK), written from the
// project's calls.
package com.google.android.gms.auth.api.signin;

/**
 * Made from the e-mail typed on the stand-in sign-in screen: display name is the part before '@',
 * id is the e-mail, and the id token is "stand-in:" + e-mail (the server stand-in's account key).
 */
public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return email;
    }

    public String getIdToken() {
        return "stand-in:" + email;
    }
}
