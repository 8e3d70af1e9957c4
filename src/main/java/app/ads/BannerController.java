/*
 * Shows a banner in a full-size FrameLayout holder that is added to the given container and stays
 * hidden until an AdView inside it loads. Each load destroys the previous AdView and builds a
 * fresh one. A reported load failure schedules a single reload a minute later on the handler.
 * removeBanner nulls the holder, after which loading and the listener's callbacks do nothing.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * A self contained banner overlay for presenting an ad banner from a container
 */
public class BannerController {
  private final ViewGroup container;
  /**
   * Built with no looper argument, so it runs the retry on the thread that constructed the
   * controller.
   */
  private final Handler handler;
  /**
   * Set to null by removeBanner, and that null is what loadBanner and the listener check to stop.
   */
  private ViewGroup bannerHolder;
  private AdView adView;
  private final AdListener adListener;
  private final String adUnitId;
  private final AdSize adSize;
  private final Activity activity;
  private final boolean nonPersonalizedAds;

  public BannerController(Activity activity, ViewGroup container, String adUnitId, AdSize adSize, boolean nonPersonalizedAds, int backgroundColor) {
    this.activity = activity;
    this.adUnitId = adUnitId;
    this.adSize = adSize;
    this.container = container;
    this.nonPersonalizedAds = nonPersonalizedAds;
    this.handler = new Handler();
    // Setup banner holder
    bannerHolder = new FrameLayout(activity);
    bannerHolder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
    // Hidden until onAdLoaded, so the background colour never shows without an ad.
    bannerHolder.setVisibility(View.GONE);
    bannerHolder.setBackgroundColor(backgroundColor);
    container.addView(bannerHolder);
    adListener = new AdListener() {
      /**
       * Retry loading ad after 1 minute
       */
      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Clearing pending retries first means repeated failures leave just one reload scheduled,
        // due 60000 ms later.
        handler.removeCallbacksAndMessages(null);
        if (bannerHolder != null) {
          handler.postDelayed(this::reload, 1000 * 60);
        }
      }

      @Override
      public void onAdLoaded() {
        if (bannerHolder != null) {
          bannerHolder.setVisibility(View.VISIBLE);
        }
      }

      private void reload() {
        loadBanner();
      }
    };
    // load banner
    loadBanner();
  }

  private void destroyAdView() {
    // Cancels a pending retry so it cannot rebuild an ad after this teardown.
    handler.removeCallbacksAndMessages(null);
    if (adView != null) {
      try {
        adView.destroy();
      } catch (Exception e) {
        Log.i("adView", "destroy:" + e.getMessage());
      }
    }
    // Detaches the old AdView before loadBanner adds the new one.
    bannerHolder.removeAllViews();
  }

  public void removeBanner() {
    if (bannerHolder == null) {
      return;
    }
    destroyAdView();
    bannerHolder.setVisibility(View.GONE);
    container.removeView(bannerHolder);
    bannerHolder = null;
  }

  public void loadBanner() {
    if (bannerHolder == null) {
      return;
    }
    destroyAdView();
    adView = new AdView(activity);
    // Blocks focus from moving into the ad's child views.
    adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    adView.setAdUnitId(adUnitId);
    adView.setAdSize(adSize);
    adView.setAdListener(adListener);
    bannerHolder.addView(adView);
    try {
      adView.loadAd(AdRequestFactory.createRequest(nonPersonalizedAds));
    } catch (Exception e) {
      // An exception thrown here is only logged; retries are scheduled only when the SDK reports a
      // failure through the listener.
      Log.i("AdMob", e.getMessage());
      // failed
    }
  }

  public void pauseAd() {
    try {
      adView.pause();
    } catch (Exception ignored) {
    }
  }

  public void resumeAd() {
    try {
      adView.resume();
    } catch (Exception ignored) {
    }
  }
}
