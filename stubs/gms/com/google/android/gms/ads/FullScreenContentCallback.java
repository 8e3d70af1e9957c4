// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.FullScreenContentCallback
// (not the real SDK), written from the project's calls.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
