/*
 * Drives each failure route of ErrorHandler against a real GameServer. The routes are: a
 * connection failure whose Retry resends the request, a 404 sent to onNotFound, a general server
 * error with Retry, a client that is too old, a join during a running game, and a rejected token.
 * setUp gives a bare activity a frame carrying the snackbar id so messages have somewhere to
 * appear. The tests wait for the snackbar text instead of sleeping.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static server.TestSession.await;
import static server.TestSession.snackbarText;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.AuthResponse;

import server.GameServer;
import server.TestSession;
import server.TestSession.Result;

import words2.common.dto.AuthenticationTypeDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.RoomDto;
import words2.common.dto.RoomMembershipStateDto;
import words2.common.dto.UserDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.startup.StartupActivity;

/** ErrorHandler's paths, on a screen with a snackbar frame, with real failures from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {
    private GameServer server;
    private Activity activity;
    private AsyncManager api;

    @Before
    public void setUp() throws Exception {
        server = TestSession.server(getClass());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        // The failure snackbar is placed in the view with this id, which a plain Activity lacks.
        frame.setId(R.id.snackbar_frame);
        activity.setContentView(frame);
        api = Words2Application.getAsyncManager();
    }

    @After
    public void resetServer() {
        // Undoes the raised minimum from oldClientIsAskedToUpdate so later logins in other tests
        // are not refused.
        server.minVersionCode = 0;
    }

    /** Waits for the snackbar that the failure shows, and checks its text. */
    private void snackbarShows(int text) throws InterruptedException {
        // Polls until some snackbar text exists, then compares it with the expected string.
        await("a snackbar", () -> snackbarText(activity) != null);
        assertEquals(activity.getString(text), snackbarText(activity));
    }

    @Test
    public void networkErrorOffersRetryWhichResendsTheRequest() throws Exception {
        // Binding to port 0 gets a free port, and closing the socket at once leaves a port with
        // nothing listening, so the first login cannot connect.
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Words2Application.getPreferences().setServerUrl("http://127.0.0.1:" + port);
        Result<AuthResponse<UserDto>> r = new Result<>();
        // r is the success callback, so a successful retry fills r's value.
        api.login("", AuthenticationTypeDto.GUEST, new ErrorHandler<>(activity, r));
        snackbarShows(R.string.network_error);

        // A server is started on that same port only after the failure, so the Retry click can
        // succeed where the first attempt failed.
        GameServer late = new GameServer(port).start();
        try {
            activity.findViewById(R.id.snackbar_action).performClick();
            assertNotNull(r.await().value.token);
        } finally {
            late.stop();
        }
    }

    @Test
    public void notFoundAndOtherServerErrors() throws Exception {
        TestSession.signInGuest(activity);
        Result<RoomDto> missing = new Result<>();
        // -5 is an id no room has. The override records the error instead of using the default
        // handling, and the 404 check below confirms the error was routed here.
        api.getRoom(-5, new ErrorHandler<RoomDto>(activity, missing) {
            @Override
            protected void onNotFound(ApiError error) {
                missing.error = error;
                missing.done = true;
            }
        });
        assertEquals(404, missing.await().error.exception.response.code);

        // a language without a word list is refused: the general server error with Retry
        api.createGame(LanguageDto.es, 90, 3, false, new ErrorHandler<>(activity, game -> fail()));
        snackbarShows(R.string.server_error);
        // The snackbar's action button must read Retry.
        assertEquals(activity.getString(R.string.retry_request), ((TextView) activity.findViewById(R.id.snackbar_action)).getText().toString());
    }

    @Test
    public void oldClientIsAskedToUpdate() throws Exception {
        // One above the app's own version code, so this client counts as too old.
        server.minVersionCode = Words2Application.getVersionCode() + 1;
        api.login("", AuthenticationTypeDto.GUEST, new ErrorHandler<>(activity, user -> fail()));
        snackbarShows(R.string.update_is_available);
    }

    @Test
    public void joiningDuringAGameTellsTheSecondsLeft() throws Exception {
        TestSession.signInGuest(activity);
        // With a single member and a 90-second limit, marking ready already returns a room that
        // has a game.
        long roomId = TestSession.<RoomDto>call(activity, h -> api.createRoom(LanguageDto.en1, 90, 3, null, h)).id;
        assertNotNull(TestSession.<RoomDto>call(activity, h -> api.setRoomMembership(roomId, RoomMembershipStateDto.READY, null, h)).game);

        // Signs in a second guest, which replaces the stored login, so the join is attempted by
        // someone outside the room.
        TestSession.signInGuest(activity);
        api.joinRoom(roomId, null, null, new ErrorHandler<>(activity, r -> fail()));
        await("a snackbar", () -> snackbarText(activity) != null);
        String text = snackbarText(activity);
        // Either 95 or 94 seconds is accepted, because the count can tick once before the answer
        // is built.
        assertTrue(text, text.equals(activity.getString(R.string.game_in_progress, 95L))
                || text.equals(activity.getString(R.string.game_in_progress, 94L)));
    }

    @Test
    public void authenticationErrorClearsCredentialsAndReturnsToStartup() throws Exception {
        UserDto me = TestSession.signInGuest(activity);
        // Replaces the valid token with one the server never issued.
        Words2Application.getPreferences().setServerAuthToken("no longer valid");
        api.loadUser(me.id, new ErrorHandler<>(activity, user -> fail()));
        // The reaction to an authentication error is checked through its effects: the screen
        // finishes, the stored token is cleared, and the next started activity is the startup
        // screen.
        await("finishing", activity::isFinishing);
        assertNull(Words2Application.getPreferences().getServerAuthToken());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
    }
}
