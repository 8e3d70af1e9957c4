/*
 * Loads and shows rewarded ads through the AdManager and forwards each earned reward to the
 * listener. show() shows a loaded ad right away, or else starts a load and shows the ad once
 * onLoaded fires. Load errors and elapsed start timers both count as failures, and from the third
 * failure on, notifyFailed falls back to an interstitial and hands out the pending reward.
 */
package app.util;

import app.common.ValueListener;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import app.ads.AdManager;
import app.ads.RewardCallback;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RewardedAdHandler<T extends Activity> extends RewardCallback {

	private final T activity;
	private final AdManager adHost;
	private final AtomicBoolean loaded = new AtomicBoolean(false);
	/**
	 * The count is never reset, so failures add up across loads. Counts 1 and 2 do nothing, while
	 * count 3 and every later one call notifyFailed.
	 */
	private final AtomicInteger failureCount = new AtomicInteger(0);
	private boolean loading;
	private final ValueListener<RewardItem> rewardListener;
	/**
	 * A value of -1 skips the interstitial in notifyFailed. Until setPendingReward is called, the
	 * field holds 0.
	 */
	private int requestCode;
	private RewardItem pendingReward;
	private boolean showWhenLoaded = false;

	public RewardedAdHandler(T activity, AdManager adHost, ValueListener<RewardItem> rewardListener) {
		this.activity = activity;
		this.adHost = adHost;
		loading = false;
		this.rewardListener = rewardListener;
	}

	@Override
	public void onLoadError(LoadAdError error) {
		loading = false;
		loaded.set(false);
		Log.i("AD", "******* FAILED TO LOAD :: " + loaded);
		if (failureCount.incrementAndGet() > 2) {
			notifyFailed();
		}
	}

	@Override
	public void onLoaded() {
		loading = false;
		loaded.set(true);
		Log.i("AD", "******* LOADED :: " + loaded);
		if (showWhenLoaded) {
			adHost.showRewarded();
		}
	}

	@Override
	protected void onTimerElapsed() {
		Log.i("AD", "******* FAILED TO START :: " + loaded);
		loaded.set(false);
		if (failureCount.incrementAndGet() > 2) {
			notifyFailed();
		}
	}

	public void load() {
		loading = true;
		adHost.loadRewarded();
	}

	/**
	 * A second call while a load is running only keeps showWhenLoaded set and does not start
	 * another load.
	 */
	public void show() {
		if (isLoaded()) {
			adHost.showRewarded();
		} else {
			showWhenLoaded = true;
			if (!loading) {
				load();
			}
		}
	}

	public void setPendingReward(int requestCode, RewardItem item) {
		this.requestCode = requestCode;
		pendingReward = item;
	}

	protected void notifyFailed() {
		if (requestCode != -1) {
			adHost.loadInterstitial(requestCode, 0);
		}
		// The listener receives the pending reward as if it had been earned; this is null if
		// setPendingReward was never called.
		rewardListener.onSuccess(pendingReward);
	}

	@Override
	public void onAdDismissedFullScreenContent() {
		Log.i("AD", "xxxxxx CLOSED");
		loaded.set(false);
		// Clearing the flag stops a later load from opening the ad again on its own.
		showWhenLoaded = false;
	}

	@Override
	public final void onUserEarnedReward(@NonNull RewardItem rewardItem) {
		Log.i("AD", "REWARD! " + rewardItem.getAmount() + " " + rewardItem.getType());
		loaded.set(false);
		rewardListener.onSuccess(rewardItem);
	}

	public boolean isLoaded() {
		return loaded.get();
	}
}
