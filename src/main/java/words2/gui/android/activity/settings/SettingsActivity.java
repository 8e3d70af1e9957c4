/*
 * Hosts a preference fragment built from an XML resource. While the fragment is resumed it listens
 * to the shared preferences. When one of its own keys changes and a user is signed in, it uploads
 * the whole settings object to the server. A send-log item uploads the logger's kept lines for the
 * signed-in user and confirms with a snackbar. Failures go to ErrorHandler, and a successful
 * settings save shows nothing.
 */
package words2.gui.android.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.google.android.material.snackbar.Snackbar;

import app.activity.BaseActivity;
import app.async.ErrorHandler;
import app.log.Logger;

import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.util.Preferences;
import words2.gui.android.view.ToolbarController;

/**
 * The settings screen: the switches Preferences reads (res/xml/settings.xml), sent to the server
 * whenever one changes, and an item that sends the kept log lines.
 */
public class SettingsActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        new ToolbarController(this, true, false).setTitle(getString(R.string.settings_title));
        // Only the first creation adds the fragment. After recreation the fragment manager
        // restores the existing one, and replacing it again would discard the restored instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so the framework can recreate the fragment through its no-argument constructor.
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            // Looked up by the key string from resources, which must match the key given in the
            // settings XML.
            Preference sendLog = findPreference(getString(R.string.send_log_key));
            // The server keeps logs per account, so sending needs a signed-in user.
            sendLog.setEnabled(Words2Application.getPreferences().isLoggedIn());
            sendLog.setOnPreferenceClickListener(preference -> {
                sendLog();
                return true;
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is registered only between resume and pause. Changes made while the
            // screen is hidden are not uploaded from here.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        /** Called after the new value is stored, so getSettings already holds it. */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Preferences prefs = Words2Application.getPreferences();
            // Ignores three cases: a null key, which the platform can pass when preferences are
            // cleared; keys that are not items on this screen; and signed-out users, who have no
            // account to save to.
            if (key == null || findPreference(key) == null || !prefs.isLoggedIn()) {
                return;
            }
            // Uploads the full settings from Preferences rather than only the changed key. The
            // success callback does nothing.
            Words2Application.getAsyncManager().saveSettings(prefs.getUserId(), prefs.getSettings(), new ErrorHandler<>(getActivity(), v -> { }));
        }

        private void sendLog() {
            // The activity is taken once and used both for error handling and, when the answer
            // arrives, to find the snackbar frame.
            Activity activity = getActivity();
            Words2Application.getAsyncManager().sendLog(Words2Application.getPreferences().getUserId(), Logger.getLog(),
                    new ErrorHandler<>(activity, v -> Words2Application.getUiHelper().showSnackbarResId(
                            activity.findViewById(R.id.snackbar_frame), R.string.settings_log_sent, Snackbar.LENGTH_SHORT)));
        }
    }
}
