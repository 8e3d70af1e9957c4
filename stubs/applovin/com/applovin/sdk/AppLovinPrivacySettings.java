// Stand-in for the AppLovin SDK class com.applovin.sdk.AppLovinPrivacySettings (not the real SDK),
// written from the project's calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
