// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdSize (not the real SDK),
// written from the project's calls.
package com.google.android.gms.ads;

import android.content.Context;

/** A width and height in dp. */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The stand-in's anchored banner is always 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
