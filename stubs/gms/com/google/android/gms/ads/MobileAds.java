// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.MobileAds (not the real
// SDK), written from the project's calls.
package com.google.android.gms.ads;

import android.content.Context;

/** There is no ad network to reach, so there is nothing to set up. */
public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
