// Stand-in for the Google Mobile Ads SDK class com.google.ads.mediation.admob.AdMobAdapter (not the
// real SDK), written from the project's calls: only the class, as the key of AdRequest network
// extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
