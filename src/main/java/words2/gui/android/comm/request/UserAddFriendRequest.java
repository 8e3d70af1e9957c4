/*
 * Adds a friend to a user by authenticated PUT with no body; there is no parseResponse override,
 * so the listener is called with null.
 */
package words2.gui.android.comm.request;

import com.android.volley.Request;
import com.android.volley.Response;

public class UserAddFriendRequest extends AbstractAuthenticatedJsonRequest<Void> {
  public UserAddFriendRequest(long userId, long friendId,
                              Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.PUT, "/users/" + userId + "/friends/" + friendId, responseListener, errorListener);
  }
}
