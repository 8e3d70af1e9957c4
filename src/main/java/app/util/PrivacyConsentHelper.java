package app.util;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;

import app.ads.AdManager;
import words2.gui.android.Words2Application;

/**
 * Ad manager that passes the user's consent to the AppLovin SDK
 */
public class PrivacyConsentHelper extends AdManager {
    public PrivacyConsentHelper(Activity activity) {
        // The stored consent flag, read at construction: without consent AdMob gets
        // non-personalized requests, and the AppLovin SDK gets the flag itself.
        super(activity, !Words2Application.getPreferences().isPersonalizedAds());

        AppLovinPrivacySettings.setHasUserConsent(Words2Application.getPreferences().isPersonalizedAds(), activity);
    }
}
