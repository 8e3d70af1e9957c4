/*
 * Wraps the Google Mobile Ads SDK for one activity, covering an anchored banner, interstitials and
 * rewarded ads. Enabling ads initializes the SDK through a static flag, so only the first enabling
 * across all instances does it, using the test device ids registered before that point.
 * Interstitials are rate-limited by a timestamp kept in the activity's preferences: a successful
 * load shows the ad at once, and closing it saves the time. Rewarded ads need configureRewarded
 * before loadRewarded and showRewarded, and the RewardCallback receives load, display and reward
 * events.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import app.core.AdGatedActivity;

public class AdManager {

  /**
   * Shared by all instances and set by initializeMobileAds, so setAdsEnabled initializes the SDK
   * at most once unless initializeMobileAds is called directly.
   */
  private static boolean mobileAdsInitialized;
  /**
   * Read only when initializeMobileAds runs, so ids added after that are not applied until it runs
   * again.
   */
  private static final List<String> testDeviceIds = new ArrayList<>();

  protected Activity activity;
  protected InterstitialAd interstitialAd;
  protected RewardedAd rewardedAd;
  protected BannerController bannerController;
  /**
   * Passed to AdRequestFactory.createRequest for every banner, interstitial and rewarded request.
   */
  protected final boolean nonPersonalizedAds;
  /**
   * Resolved rewarded ad unit string; it stays null until configureRewarded runs with ads enabled,
   * which keeps loadRewarded a no-op.
   */
  protected String adUnitId;
  private RewardCallback rewardCallback;
  /**
   * Gates creating, loading and configuring ads; showInterstitial and showRewarded do not check it
   * and rely on an ad having been loaded.
   */
  protected boolean adsEnabled;

  public AdManager(Activity activity, boolean nonPersonalizedAds) {
    this(activity, nonPersonalizedAds, true);
  }

  public AdManager(Activity activity, boolean nonPersonalizedAds, boolean adsEnabled) {
    this.activity = activity;
    this.nonPersonalizedAds = nonPersonalizedAds;
    // Routed through setAdsEnabled so that constructing with ads enabled also initializes the SDK.
    setAdsEnabled(adsEnabled);
  }

  public static void addTestDeviceId(String id) {
    testDeviceIds.add(id);
  }

  public void destroy() {
    releaseAds();
  }

  /**
   * Takes the banner out of its container and detaches the rewarded callback so the released ad no
   * longer reports to it.
   */
  private void releaseAds() {    
    if (bannerController != null) {
      bannerController.removeBanner();
      bannerController = null;
    }
    if (rewardedAd != null) {
      rewardedAd.setFullScreenContentCallback(null);
      rewardedAd = null;
    }
  }

  /**
   * Chooses ad size based on current device orientation
   *
   * @param widthOverride width in pixels, or null to use the display width
   * @return adaptive anchored banner size
   */
  public AdSize getAdaptiveBannerSize(Integer widthOverride) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    int widthPx = widthOverride == null ? metrics.widthPixels : widthOverride;
    // The adaptive size API takes dp, so pixels are divided by density and truncated, for example
    // 1080 px at density 2.625 gives 411 dp.
    int widthDp = (int) (widthPx / metrics.density);
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp);
  }

  /**
   * @param adUnitId string resource holding the banner ad unit id
   * @return BannerController, or null when ads are disabled
   */
  public BannerController createBanner(@StringRes int adUnitId, AdSize adSize, ViewGroup container, int backgroundColor) {
    if (adsEnabled) {
      // The controller is kept so that pauseBanner, resumeBanner and destroy can reach it.
      bannerController = new BannerController(activity, container, activity.getString(adUnitId), adSize, nonPersonalizedAds, backgroundColor);
      return bannerController;
    }
    return null;
  }

  public boolean loadInterstitial(int adUnitIdReference, int intervalSeconds) {
    if (!adsEnabled) {
      return false;
    }
    // The interval is measured from the last dismissal, and the long multiply keeps large
    // intervals from overflowing. With intervalSeconds 60 the threshold is 60000 ms, and with no
    // saved time the elapsed value is the whole epoch time, so the first load always proceeds.
    if (getTimeSinceLastInterstitial() > intervalSeconds * 1000L) {
      try {
        InterstitialAd.load(activity, activity.getString(adUnitIdReference), AdRequestFactory.createRequest(nonPersonalizedAds), new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            AdManager.this.interstitialAd = interstitialAd;
            // The timestamp is saved on dismissal rather than on load, so an ad that loads but is
            // never shown does not start the interval.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
              @Override
              public void onAdDismissedFullScreenContent() {
                saveInterstitialTime(System.currentTimeMillis());
              }
            });
            // Shows immediately on load, subject to the started-activity check in
            // showInterstitial.
            showInterstitial();
          }

          @Override
          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            AdManager.this.interstitialAd = null;
          }
        });
        // True only means a load was requested; the ad may still fail to load or be held back by
        // showInterstitial.
        return true;
      } catch (Exception e) {
        // A thrown load is treated like a failed one and falls through to return false.
        interstitialAd = null;
      }
    }
    return false;
  }

  protected long getTimeSinceLastInterstitial() {
    SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
    // Activity-scoped preferences with a default of 0, under the same key that
    // saveInterstitialTime writes.
    return System.currentTimeMillis() - prefs.getLong("interstitialTime", 0);
  }

  protected void saveInterstitialTime(long time) {
    SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("interstitialTime", time);
    // apply writes asynchronously, so a read straight afterwards in the same process still sees
    // the new value from memory.
    editor.apply();
  }

  /**
   * @param adUnitId string resource holding the rewarded ad unit id
   * @param rewardCallback callback receiving load and display events
   */
  public void configureRewarded(@StringRes int adUnitId, RewardCallback rewardCallback) {
    // When ads are disabled nothing is stored, so a later loadRewarded does nothing.
    if (adsEnabled) {
      this.rewardCallback = rewardCallback;
      this.adUnitId = activity.getString(adUnitId);
    }
  }

  /**
   * Load rewarded video ad if one has previously been configured
   */
  public void loadRewarded() {
    if (adsEnabled && adUnitId != null) {
      RewardedAd.load(activity, adUnitId, AdRequestFactory.createRequest(nonPersonalizedAds), new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
          AdManager.this.rewardedAd = rewardedAd;
          // The same callback serves as the full-screen callback, so its
          // onAdShowedFullScreenContent cancels the dismiss timer started by showRewarded.
          AdManager.this.rewardedAd.setFullScreenContentCallback(rewardCallback);
          rewardCallback.onLoaded();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
          // The field is not cleared on failure, so an ad loaded earlier stays available to
          // showRewarded.
          rewardCallback.onLoadError(loadAdError);
        }
      });
    }
  }

  public void pauseBanner() {
    if (bannerController != null) {
      bannerController.pauseAd();
    }
  }

  public void resumeBanner() {
    if (bannerController != null) {
      bannerController.resumeAd();
    }
  }

  /**
   * Initializes the Mobile Ads SDK with the registered test device ids.
   */
  public void initializeMobileAds() {
    MobileAds.initialize(activity.getApplicationContext());
    RequestConfiguration.Builder configuration = new RequestConfiguration.Builder();
    // Applies the ids collected by addTestDeviceId to every later request.
    configuration.setTestDeviceIds(testDeviceIds);
    MobileAds.setRequestConfiguration(configuration.build());
    mobileAdsInitialized = true;
  }

  /**
   * Toggle ads on/off
   *
   * @param adsEnabled value
   */
  public void setAdsEnabled(boolean adsEnabled) {
    this.adsEnabled = adsEnabled;
    // Initialize mobile ads when enabled
    if (adsEnabled && !mobileAdsInitialized) {
      initializeMobileAds();
    }
  }

  /**
   * Displays previously loaded interstitial ad
   */
  public void showInterstitial() {
    if (interstitialAd != null) {
      // The ad is shown only while the activity is an AdGatedActivity reporting isStarted;
      // otherwise it stays loaded, and a later showInterstitial call can show it.
      if (activity instanceof AdGatedActivity && ((AdGatedActivity) activity).isStarted()) {
        interstitialAd.show(activity);
      }
    }
  }

  /**
   * Displays previously loaded reward ad
   */
  public void showRewarded() {
    if (rewardedAd != null) {
      // The watchdog starts before show, so onTimerElapsed fires if the ad has not reported being
      // shown within two seconds.
      rewardCallback.startTimer();
      rewardedAd.show(activity, rewardCallback);
    }
  }
}
