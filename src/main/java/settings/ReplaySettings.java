package settings;

import android.content.Context;

import android.preference.PreferenceManager;

/**
 * The replay's playback speed factor, 1 for normal speed, kept in the default preferences.
 */
public class ReplaySettings {
    public static final String SPEED_KEY = "replay_speed";

    public static float getSpeed(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(SPEED_KEY, "1");
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 1f;
        }
    }
}
