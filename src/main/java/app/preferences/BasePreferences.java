/*
 * Wraps the context's default SharedPreferences in typed getters and setters; subclasses call the
 * protected ones either by key or by string resource id. Each put opens its own editor and applies
 * it, so every write is a separate commit.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default shared preferences.
 */
public class BasePreferences {
    private final Context context;
    private final SharedPreferences preferences;

    public BasePreferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    protected String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    protected void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // sees the value but a crash right after may lose it.
        preferences.edit().putString(key, value).apply();
    }

    protected int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    protected void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    protected long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    protected void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    protected void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    protected boolean getBooleanRes(int keyId, boolean defaultValue) {
        // Resolves the resource id to its string and uses that as the key; an id with no string
        // resource makes getString throw.
        return getBoolean(context.getString(keyId), defaultValue);
    }

    protected void putBooleanRes(int keyId, boolean value) {
        putBoolean(context.getString(keyId), value);
    }
}
