/*
 * Removes a friend of a user by authenticated DELETE on the same path that UserAddFriendRequest
 * uses with PUT; the listener gets null.
 */
package words2.gui.android.comm.request;

import com.android.volley.Request;
import com.android.volley.Response;

public class UserRemoveFriendRequest extends AbstractAuthenticatedJsonRequest<Void> {
  public UserRemoveFriendRequest(long userId, long friendId,
                                 Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.DELETE, "/users/" + userId + "/friends/" + friendId, responseListener, errorListener);
  }
}
