package words2.gui.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.log.Logger;

import words2.gui.android.util.Preferences;

@RunWith(RobolectricTestRunner.class)
public class Words2ApplicationTest {
    @Test
    public void applicationStartsFromManifestWithPreferencesHelperCacheAndLog() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Words2Application);
        assertNotNull(Words2Application.getHelper());
        assertNotNull(Words2Application.getCache());
        Preferences prefs = Words2Application.getPreferences();
        prefs.setUserName("Alice");
        prefs.setServerAuthToken("t1");
        assertEquals("Alice", prefs.getUserName());
        assertTrue(prefs.isLoggedIn());
        prefs.clearAll();
        assertNull(prefs.getUserName());
        assertNull(prefs.getServerAuthToken());

        Logger.log("TEST", "a kept line");
        assertTrue(Logger.getLog().contains("TEST: a kept line"));
    }

    @Test
    public void baseUrlDefaultsToHttpsWhichFailsLoudlyAndASettingPointsElsewhere() {
        Preferences prefs = Words2Application.getPreferences();
        assertTrue(prefs.getServerUrl().startsWith("https://"));
        // The https stack needs the embedded key stores, which this build cannot read.
        assertThrows(RuntimeException.class, () -> Words2Application.getHelper().getRequestQueue());
        prefs.setServerUrl("http://127.0.0.1:1");
        assertEquals("http://127.0.0.1:1", prefs.getServerUrl());
        assertNotNull(Words2Application.getHelper().getRequestQueue());
    }
}
