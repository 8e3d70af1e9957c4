/*
 * Uploads log text for a user by POST, sending the string unchanged as the UTF-8 body and
 * delivering null to the listener.
 */
package words2.gui.android.comm.request;

import com.android.volley.Request;
import com.android.volley.Response;

public class UserSendLogRequest extends AbstractAuthenticatedJsonRequest<Void> {

  public UserSendLogRequest(long userId, String logs,
                            Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.POST, "/users/" + userId + "/logs", logs, responseListener, errorListener);
  }
}
