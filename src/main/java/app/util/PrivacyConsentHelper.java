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
        // The stored consent flag, read at construction, goes to both AdManager and the AppLovin
        // SDK.
        super(activity, Words2Application.getPreferences().hasUserConsent());

        AppLovinPrivacySettings.setHasUserConsent(Words2Application.getPreferences().hasUserConsent(), activity);
    }
}
