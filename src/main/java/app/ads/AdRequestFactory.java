package app.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * Builds the ad requests of AdManager and BannerController.
 */
public class AdRequestFactory {

  private AdRequestFactory() {
  }

  /**
   * @param nonPersonalized true to ask for non-personalized ads (network extra npa=1)
   */
  public static AdRequest createRequest(boolean nonPersonalized) {
    AdRequest.Builder builder = new AdRequest.Builder();
    if (nonPersonalized) {
      Bundle extras = new Bundle();
      extras.putString("npa", "1");
      builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
    }
    return builder.build();
  }
}
