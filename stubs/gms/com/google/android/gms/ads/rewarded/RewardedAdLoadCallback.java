// Stand-in for the Google Mobile Ads SDK class
// com.google.android.gms.ads.rewarded.RewardedAdLoadCallback (not the real SDK), written from the
// project's calls.
package com.google.android.gms.ads.rewarded;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
    }
}
