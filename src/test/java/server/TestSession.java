package server;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.api.AuthResponse;
import app.async.ApiError;
import app.async.ErrorHandler;
import app.common.ValueListener;

import words2.common.dto.AuthenticationTypeDto;
import words2.common.dto.UserDto;
import words2.gui.android.Words2Application;
import words2.gui.android.util.Preferences;

/** For tests: the stand-in game server in this JVM, the app pointed at it, calls awaited. */
public final class TestSession {
    private static GameServer shared;
    private static Class<?> sharedBy;

    private TestSession() {
    }

    /** Starts a stand-in on a free port and points the app's base URL at it. */
    public static GameServer start() throws IOException {
        GameServer server = new GameServer(0).start();
        Words2Application.getPreferences().setServerUrl(server.getBaseUrl());
        return server;
    }

    /**
     * The test class's stand-in, started at its first test (the previous class's is stopped then),
     * with the app's base URL pointed at it: Robolectric clears the preferences before each test.
     */
    public static GameServer server(Class<?> testClass) throws IOException {
        if (testClass != sharedBy) {
            if (shared != null) shared.stop();
            shared = new GameServer(0).start();
            sharedBy = testClass;
        }
        Words2Application.getPreferences().setServerUrl(shared.getBaseUrl());
        return shared;
    }

    /**
     * Idles the main looper, its clock moving on 100 ms a round, until done. Counted rather than
     * timed: the sandbox's clock is fake, the wait for the server must be real (about 20 s).
     */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            TimeUnit.MILLISECONDS.sleep(5);
        }
        assertTrue(what, done.getAsBoolean());
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        await("in time", done);
    }

    /** A call through the app's API, answered without error: its value. */
    public static <T> T call(Activity activity, Consumer<ErrorHandler<T>> request) throws InterruptedException {
        Result<T> r = new Result<>();
        request.accept(r.handler(activity));
        assertNull("no error", r.await().error);
        return r.value;
    }

    /** The same as another signed-in user (its id and token); the current user is back after it. */
    public static <T> T callAs(UserDto user, String token, Activity activity, Consumer<ErrorHandler<T>> request)
            throws InterruptedException {
        Preferences prefs = Words2Application.getPreferences();
        String ownToken = prefs.getServerAuthToken();
        long ownId = prefs.getUserId();
        prefs.setServerAuthToken(token);
        prefs.setUserId(user.id);
        try {
            return call(activity, request);
        } finally {
            prefs.setServerAuthToken(ownToken);
            prefs.setUserId(ownId);
        }
    }

    /** The next activity the given one starts, waited for; the manifest must declare it, as on a device. */
    public static Intent nextStarted(Activity activity) throws InterruptedException, PackageManager.NameNotFoundException {
        await("an activity started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getPackageManager().getActivityInfo(intent.getComponent(), 0));
        return intent;
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** A call's outcome: its value, or the error the handler got. */
    public static final class Result<T> implements ValueListener<T> {
        public volatile boolean done;
        public T value;
        public ApiError error;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done = true;
        }

        /** A handler that keeps the outcome (errors too, without ErrorHandler's snackbars). */
        public ErrorHandler<T> handler(Activity activity) {
            return new ErrorHandler<T>(activity, this) {
                @Override
                public void onError(ApiError e) {
                    error = e;
                    done = true;
                }
            };
        }

        /** Idles the main looper, where Volley delivers, until the outcome is in. */
        public Result<T> await() throws InterruptedException {
            TestSession.await("answered in time", () -> done);
            return this;
        }
    }

    /** Signs in a new guest through the app's API and stores it as GoogleSignInHelper stores a user. */
    public static UserDto signInGuest(Activity activity) throws InterruptedException {
        AuthResponse<UserDto> auth = call(activity, h -> Words2Application.getAsyncManager().login("", AuthenticationTypeDto.GUEST, h));
        Preferences prefs = Words2Application.getPreferences();
        prefs.setServerAuthToken(auth.token);
        prefs.setUserId(auth.value.id);
        prefs.setUserName(auth.value.name);
        return auth.value;
    }
}
