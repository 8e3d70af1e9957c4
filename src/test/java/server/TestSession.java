package server;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.IOException;

import app.api.AuthResponse;
import app.async.ApiError;
import app.async.ErrorHandler;
import app.common.LanguageSelectListener;

import words2.common.dto.AuthenticationTypeDto;
import words2.common.dto.UserDto;
import words2.gui.android.Words2Application;
import words2.gui.android.util.Preferences;

/** For tests: the stand-in game server in this JVM, the app pointed at it, calls awaited. */
public final class TestSession {
    private TestSession() {
    }

    /** Starts a stand-in on a free port and points the app's base URL at it. */
    public static GameServer start() throws IOException {
        GameServer server = new GameServer(0).start();
        Words2Application.getPreferences().setServerUrl(server.getBaseUrl());
        return server;
    }

    /** A call's outcome: its value, or the error the handler got. */
    public static final class Result<T> implements LanguageSelectListener<T> {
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
            // Counted rather than timed: the sandbox's clock is fake, the wait here must be real.
            for (int i = 0; i < 4000 && !done; i++) {
                shadowOf(getMainLooper()).idle();
                java.util.concurrent.TimeUnit.MILLISECONDS.sleep(5);
            }
            assertTrue("answered in time", done);
            return this;
        }
    }

    /** Signs in a new guest through the app's API and stores it as GoogleSignInHelper stores a user. */
    public static UserDto signInGuest(Activity activity) throws InterruptedException {
        Result<AuthResponse<UserDto>> r = new Result<>();
        Words2Application.getHelper().login("", AuthenticationTypeDto.GUEST, r.handler(activity));
        AuthResponse<UserDto> auth = r.await().value;
        Preferences prefs = Words2Application.getPreferences();
        prefs.setServerAuthToken(auth.token);
        prefs.setUserId(auth.value.id);
        prefs.setUserName(auth.value.name);
        return auth.value;
    }
}
