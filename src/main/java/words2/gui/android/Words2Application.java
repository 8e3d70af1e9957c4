/*
 * Builds the app-wide Preferences, AsyncManager and UiHelper once in onCreate, also setting up
 * logging and reading the package version. It exposes them through static getters that read the
 * instance field. The getters have no null check, so calling any of them before onCreate has run
 * throws NullPointerException.
 */
package words2.gui.android;

import android.app.Application;
import android.content.pm.PackageManager;

import app.ads.AdManager;

import app.async.AsyncManager;

import app.config.AppConfig;

import app.log.Logger;

import app.util.UiHelper;

import words2.gui.android.util.Preferences;

public class Words2Application extends Application {
    /**
     * Assigned in onCreate and never cleared; every static getter goes through it.
     */
    private static Words2Application instance;
    private AsyncManager asyncManager;
    private UiHelper uiHelper;
    
    private Preferences preferences;
    private int versionCode;
    private String versionName;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.enabled = false;
        AdManager.addTestDeviceId("5EA6E7088BB0615F6406B59AB4EAC06C");
        AdManager.addTestDeviceId("9B39297755D6C6F34EBAB6CC9A959008");
        // instance is set before asyncManager, preferences and uiHelper are built. Code run from their
        // constructors can reach getInstance(), but the matching getters still return null until
        // each field is assigned.
        Words2Application.instance = this;
        preferences = new Preferences(this);
        asyncManager = new AsyncManager();
        uiHelper = new UiHelper(this);
        Logger.init(this, 3 * 60 * 60);
        Logger.setLevel(Logger.INFO);
        Logger.log("APP", "Created.");
        try {
            // If the package lookup fails, versionName becomes N/A and versionCode keeps its
            // default 0.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "N/A";
        }
    }
    
    public static AsyncManager getAsyncManager() {
        return Words2Application.instance.asyncManager;
    }

    public static Words2Application getInstance() {
        return Words2Application.instance;
    }

    public static UiHelper getUiHelper() {
        return Words2Application.instance.uiHelper;
    }
    
    public static Preferences getPreferences() {
        return Words2Application.instance.preferences;
    }

    /**
     * Returns 0 when the version lookup failed.
     */
    public static int getVersionCode() {
        return Words2Application.instance.versionCode;
    }

    public static String getVersionName() {
        return Words2Application.instance.versionName;
    }
}
