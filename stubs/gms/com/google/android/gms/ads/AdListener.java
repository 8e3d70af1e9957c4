// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdListener (not the real
// SDK), written from the project's calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
