package settings;

import android.content.Context;

import android.preference.PreferenceManager;

/**
 * The replay's playback speed factor, 1 for normal speed, read from the default preferences; no
 * screen of the app stores another, so it stays 1.
 */
public class ReplaySettings {
    public static final String SPEED_KEY = "replay_speed";

    public static float getSpeed(Context context) {
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString(SPEED_KEY, "1"));
    }
}
