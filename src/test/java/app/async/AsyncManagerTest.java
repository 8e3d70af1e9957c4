/*
 * Checks, against a local test server, that a guest sign-in's token authorises a later call for
 * that user. It then checks that an unknown token makes the server answer 401. That refusal
 * arrives as an ApiError with network type SERVER_ERROR_RESPONSE whose getType is
 * AUTHENTICATION_ERROR.
 */
package app.async;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import network.NetworkError;

import server.TestSession;
import server.TestSession.Result;

import words2.common.dto.ExceptionTypeDto;
import words2.common.dto.UserDetailedDto;
import words2.common.dto.UserDto;
import words2.gui.android.Words2Application;

/** The client's access to the server, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AsyncManagerTest {
    @Test
    public void callsCarryTheSignInTokenAndARefusalArrivesAsAnApiErrorOfItsType() throws Exception {
        // Called for its effect of preparing the server for this class. The returned server is not
        // kept.
        TestSession.server(getClass());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsyncManager api = Words2Application.getAsyncManager();
        // The token comes from the sign-in's answer; an authenticated call is answered for its user.
        UserDto me = TestSession.signInGuest(activity);
        assertEquals(me.name, TestSession.<UserDetailedDto>call(activity, h -> api.loadUser(me.id, h)).name);

        // A token the server never issued, set directly so the next call carries it.
        Words2Application.getPreferences().setServerAuthToken("stale");
        Result<UserDetailedDto> refused = new Result<>();
        // The handler fills refused, and await then yields the error recorded in it.
        api.loadUser(me.id, refused.handler(activity));
        ApiError error = refused.await().error;
        assertEquals(NetworkError.SERVER_ERROR_RESPONSE, error.type);
        assertEquals(401, error.exception.response.code);
        assertEquals(ExceptionTypeDto.AUTHENTICATION_ERROR, error.getType());
    }
}
