/*
 * Tracks the rewarded ad for GameOverActivity. onLoaded sets the loaded flag and every other event
 * clears it, so a shown ad needs a new load. The flag survives recreation through saveState and
 * restoreState under "rewardedVideoLoaded", but a pending show request does not. A show requested
 * before loading is held in showWhenLoaded and served by onLoaded. A failed load or a timer expiry
 * grants one credit, and every outcome except dismissal calls resumeAfterAd.
 */
package words2.gui.android.activity.gameover;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ads.RewardCallback;

import words2.gui.android.Words2Application;

class RewardedAdListener
extends RewardCallback {
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    private final GameOverActivity activity;
    private boolean showWhenLoaded = false;

    RewardedAdListener(GameOverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadError(LoadAdError error) {
        this.loaded.set(false);
        Log.i("AD", "******* FAILED TO LOAD :: " + this.loaded);
        Words2Application.getPreferences().addCredits(1);
        this.activity.resumeAfterAd();
    }

    @Override
    public void onLoaded() {
        this.loaded.set(true);
        Log.i("AD", "******* LOADED :: " + this.loaded);
        if (this.showWhenLoaded) {
            // The flag is cleared before showing, so one request shows one ad.
            this.showWhenLoaded = false;
            this.activity.showRewardedAd();
        }
    }

    @Override
    protected void onTimerElapsed() {
        Log.i("AD", "******* FAILED TO START :: " + this.loaded);
        Words2Application.getPreferences().addCredits(1);
        this.loaded.set(false);
        this.activity.resumeAfterAd();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.i("AD", "xxxxxx CLOSED");
        this.loaded.set(false);
    }

    @Override
    public void onUserEarnedReward(RewardItem reward) {
        Log.i("AD", "REWARD! " + reward.getAmount() + " " + reward.getType());
        // An amount below 2 is replaced by 7: an amount of 1 gives 7 credits, and 10 gives 10.
        int rewardedTenFreeScores = reward.getAmount();
        if (rewardedTenFreeScores < 2) {
            rewardedTenFreeScores = 7;
        }
        Words2Application.getPreferences().addCredits(rewardedTenFreeScores);
        this.loaded.set(false);
        this.activity.resumeAfterAd();
    }

    public boolean isRewardedVideoLoaded() {
        return this.loaded.get();
    }

    public void restoreState(Bundle savedInstanceState) {
        this.loaded.set(savedInstanceState.getBoolean("rewardedVideoLoaded", false));
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("rewardedVideoLoaded", this.loaded.get());
    }

    public void requestShowWhenLoaded() {
        this.showWhenLoaded = true;
    }

}
