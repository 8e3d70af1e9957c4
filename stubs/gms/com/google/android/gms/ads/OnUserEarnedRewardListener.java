// Stand-in for the Google Mobile Ads SDK interface
// com.google.android.gms.ads.OnUserEarnedRewardListener (not the real SDK), written from the
// project's calls.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(@NonNull RewardItem rewardItem);
}
