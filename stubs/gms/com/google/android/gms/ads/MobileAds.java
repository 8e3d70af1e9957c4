// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.MobileAds (not the real
// SDK), written from the project's calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static Context context;
    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    /** Keeps the application context; there is no ad network to reach. */
    public static void initialize(Context context) {
        MobileAds.context = context.getApplicationContext();
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        MobileAds.requestConfiguration = requestConfiguration;
    }
}
