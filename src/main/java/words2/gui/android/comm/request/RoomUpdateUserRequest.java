/*
 * Sets a user's membership state in a room by authenticated PUT and parses the RoomDto answer.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.RoomDto;
import words2.common.dto.RoomMembershipStateDto;

public class RoomUpdateUserRequest extends AbstractAuthenticatedJsonRequest<RoomDto> {

  public RoomUpdateUserRequest(long roomId, long userId, RoomMembershipStateDto membershipState, String password,
                               Response.Listener<RoomDto> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.PUT, "/rooms/" + roomId + "/users/" + userId + (password == null ? "" : "?password=" + Uri.encode(password)),
        "\"" + membershipState.name() + "\"", responseListener, errorListener);
  }

  @Override
  protected RoomDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, RoomDto.class);
  }
}
