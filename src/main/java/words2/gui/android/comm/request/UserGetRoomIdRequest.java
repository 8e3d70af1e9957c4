/*
 * Fetches the room id stored for a user by authenticated GET and reads the body as a single JSON
 * number into a Long. A JSON null body gives null.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

public class UserGetRoomIdRequest extends AbstractAuthenticatedJsonRequest<Long> {
  public UserGetRoomIdRequest(long userId, Response.Listener<Long> responseListener,
                              Response.ErrorListener errorListener) {
    super(Request.Method.GET, "/users/" + userId + "/roomid", responseListener, errorListener);
  }

  @Override
  protected Long parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, Long.class);
  }
}
