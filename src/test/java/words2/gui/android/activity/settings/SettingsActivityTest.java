/*
 * Tests the settings screen using Robolectric against a test server: each boolean setting flips
 * what Preferences reports, changes are stored on the server and return at a later sign-in, the
 * log can be sent, and the rating prompt records answers. openedSettings builds the
 * SettingsActivity that a given activity started, then idles the main looper so its preference
 * list is filled; tap finds a row by preference key and clicks it. signInWithGoogle runs
 * GoogleSignInHelper through the sign-in screen and passes its result back. Tests sign in, open
 * settings, tap, then await the effect in Preferences or on the server.
 */
package words2.gui.android.activity.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.TestSession.await;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.activity.BaseActivity;
import app.log.Logger;
import app.util.GoogleSignInHelper;

import server.GameServer;
import server.TestSession;

import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.mainmenu.MainMenuActivity;
import words2.gui.android.util.Preferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private GameServer server;
    private Preferences prefs;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = TestSession.server(getClass());
        prefs = Words2Application.getPreferences();
        // Plain activity to sign in from and to launch settings from.
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** The settings screen that the given activity started. */
    private static SettingsActivity openedSettings(Activity from) {
        // Fails at once if the last started activity is anything but the settings screen.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // The preference list fills only after the main looper runs, so tap would find no rows
        // without this.
        shadowOf(getMainLooper()).idle();
        return settings;
    }

    private SettingsActivity openSettings() {
        SettingsActivity.launch(host);
        return openedSettings(host);
    }

    /** The main menu of a signed-in guest. */
    private MainMenuActivity mainMenu() throws InterruptedException {
        TestSession.signInGuest(host);
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    /** Taps the list row of the preference with that key. */
    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        // Linear search over the adapter rows; each item is a Preference, matched by key.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                // Idling lets the click's change and its listeners run before the caller checks
                // the result.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // A key with no row fails the test rather than passing silently.
        throw new AssertionError("no row " + key);
    }

    /** Google sign-in through the helper from a FragmentActivity, the address typed on the sign-in screen. */
    private static void signInWithGoogle(String email) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        // The callback sets done, which the last step awaits; the false flag is passed as is.
        GoogleSignInHelper helper = new GoogleSignInHelper(activity, () -> done.set(true), false);
        helper.startSignIn();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        SignInStandInActivity screen = Robolectric.buildActivity(SignInStandInActivity.class, started.intent).setup().get();
        // The form is found by position: its first child is the address field and its second the
        // submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(email);
        form.getChildAt(1).performClick();
        // The sign-in screen's result goes back under the same request code the helper used to
        // start it.
        helper.onActivityResult(started.requestCode, shadowOf(screen).getResultIntent());
        await(done::get);
    }

    @Test
    public void eachSettingTakesEffectWhereTheCodeReadsIt() throws Exception {
        // Insertion order fixes the tap order; the room-lock row must be tapped within the loop
        // for the share link checks around it.
        Map<Integer, BooleanSupplier> readers = new LinkedHashMap<>();
        readers.put(R.string.vibrate_key, prefs::isVibrate);
        readers.put(R.string.rotate_on_shake_key, prefs::isRotateOnShake);
        readers.put(R.string.game_grid_long_shadow_key, prefs::isGameGridLongShadow);
        readers.put(R.string.rewardedVideosWifiOnlyKey, prefs::isRewardedVideosWifiOnly);
        readers.put(R.string.personalized_ads_key, prefs::isPersonalizedAds);
        readers.put(R.string.room_locked_key, prefs::isRoomLocked);
        readers.put(R.string.word_stats_key, prefs::isWordStats);
        readers.put(R.string.hide_notfound_words_key, prefs::isHideNotFoundWords);
        readers.put(R.string.rating_classes_key, prefs::isRatingClasses);
        readers.put(R.string.game_player_intro_key, prefs::isGamePlayerIntro);
        MainMenuActivity menu = mainMenu();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        SettingsActivity settings = openedSettings(menu);
        // A room share link exists only once rooms are locked, so it starts out null.
        assertNull("rooms open by default", prefs.getRoomShareLink());
        for (Map.Entry<Integer, BooleanSupplier> e : readers.entrySet()) {
            boolean before = e.getValue().getAsBoolean();
            tap(settings, settings.getString(e.getKey()));
            // Each tap must change the value the reader returns; the key serves as the failure
            // message.
            assertNotEquals(settings.getString(e.getKey()), before, e.getValue().getAsBoolean());
        }
        assertNotNull("a locked room gets a password", prefs.getRoomShareLink());
        Vibrator vibrator = (Vibrator) settings.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        Words2Application.getUiHelper().vibrateIfEnabled();
        // The loop turned vibration off, so the shadow vibrator records 0 ms; tapping the row
        // again turns it back on and a 50 ms vibration follows.
        assertEquals("vibration off", 0, shadowOf(vibrator).getMilliseconds());
        tap(settings, settings.getString(R.string.vibrate_key));
        Words2Application.getUiHelper().vibrateIfEnabled();
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void changedSettingsAreStoredOnTheServerAndComeBackAtTheNextLogin() throws Exception {
        signInWithGoogle("bob@example.org");
        long id = prefs.getUserId();
        SettingsActivity.launch(host);
        // The controller is kept so the screen can be paused later.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        SettingsActivity settings = screen.get();
        // Each change sends all settings, so one is awaited before the next.
        tap(settings, settings.getString(R.string.word_stats_key));
        // The server keeps settings as strings, hence the comparison with "false" and "true".
        await(() -> "false".equals(server.users.get(id).settings.get(settings.getString(R.string.word_stats_key))));
        tap(settings, settings.getString(R.string.room_locked_key));
        await(() -> "true".equals(server.users.get(id).settings.get(settings.getString(R.string.room_locked_key))));
        screen.pause();

        // Another device: nothing stored but the server's address.
        prefs.getPreferences().edit().clear().commit();
        // Clearing the preferences also erased the server address, so it is put back before
        // signing in again.
        prefs.setServerUrl(server.getBaseUrl());
        // Word stats are on locally before the sign-in, so the false afterwards must come from the
        // server.
        assertTrue(prefs.isWordStats());
        signInWithGoogle("bob@example.org");
        assertEquals(id, prefs.getUserId());
        assertTrue(prefs.isRoomLocked());
        assertFalse(prefs.isWordStats());

        // This device: a room lock the server does not hold yet comes back after a logout.
        prefs.getPreferences().edit().putBoolean(settings.getString(R.string.room_locked_key), true).commit();
        // Removing the key on the server leaves the local true as the only source of the lock.
        server.users.get(id).settings.remove(settings.getString(R.string.room_locked_key));
        // clearAll resets the local lock to false, as the next assertion shows.
        prefs.clearAll();
        assertFalse(prefs.isRoomLocked());
        signInWithGoogle("bob@example.org");
        assertTrue(prefs.isRoomLocked());
    }

    @Test
    public void sendLogPostsTheKeptLines() throws Exception {
        // The guest's id is kept to find the logs the server received for this user.
        long id = TestSession.signInGuest(host).id;
        // A marked line is logged before sending, so the server's first log entry can be checked
        // for it.
        Logger.log("TEST", "a line for the log");
        SettingsActivity settings = openSettings();
        tap(settings, settings.getString(R.string.send_log_key));
        await(() -> !server.users.get(id).logs.isEmpty());
        assertTrue(server.users.get(id).logs.get(0).contains("a line for the log"));
    }

    @Test
    public void ratePromptAfterAGameStoresEachAnswerThenOpensSettingsAndKeepsTheAccount() throws Exception {
        MainMenuActivity menu = mainMenu();
        String token = prefs.getServerAuthToken();
        // Brings the games-played count up to at least 16 before the prompt is triggered.
        while (prefs.getGamesPlayed() < 16) {
            prefs.incrementGamesPlayed();
        }
        // Each row pairs a dialog button with the rating status it must store: positive 2, neutral
        // 3, negative 1.
        int[][] answers = {{DialogInterface.BUTTON_POSITIVE, 2}, {DialogInterface.BUTTON_NEUTRAL, 3}, {DialogInterface.BUTTON_NEGATIVE, 1}};
        for (int[] answer : answers) {
            // The status goes back to 0 before each round, so each answer is checked on its own.
            prefs.setAppRatingStatus(0);
            // The simulated activity result on the menu brings up the rating dialog.
            shadowOf(menu).callOnActivityResult(2001, 2002, null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer[0]).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(answer[1], prefs.getAppRatingStatus());
            // Latest first: the settings screen, then (after "rate now") the store page.
            assertEquals(SettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            if (answer[0] == DialogInterface.BUTTON_POSITIVE) {
                // After the settings intent, the positive answer has also started an ACTION_VIEW
                // intent.
                assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());
            }
            // Answering the prompt leaves the stored token as it was, so the user remains signed
            // in.
            assertEquals(token, prefs.getServerAuthToken());
        }
    }
}
