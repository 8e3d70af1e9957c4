// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.LoadAdError (not the real
// SDK), written from the project's calls. The stand-in ads never fail, so nothing creates one.
package com.google.android.gms.ads;

public class LoadAdError {
}
