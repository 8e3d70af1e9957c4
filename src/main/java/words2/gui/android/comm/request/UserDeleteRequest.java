/*
 * Deletes a user by authenticated DELETE on the user path, sending no body and delivering null to
 * the listener.
 */
package words2.gui.android.comm.request;

import com.android.volley.Request;
import com.android.volley.Response;

public class UserDeleteRequest extends AbstractAuthenticatedJsonRequest<Void> {
  public UserDeleteRequest(long userId, Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.DELETE, "/users/" + userId, responseListener, errorListener);
  }
}
