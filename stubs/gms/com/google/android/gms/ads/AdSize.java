// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdSize (not the real SDK),
// written from the project's calls.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size; the stand-in's banner is empty, so it carries none. */
public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
