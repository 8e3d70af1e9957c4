/*
 * Reports a user by posting the comment text as the raw request body, unquoted, under the JSON
 * content type; the listener gets null.
 */
package words2.gui.android.comm.request;

import com.android.volley.Request;
import com.android.volley.Response;

public class UserReportAbuseRequest extends AbstractAuthenticatedJsonRequest<Void> {
  public UserReportAbuseRequest(long userId, String comment,
                                Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.POST, "/users/" + userId + "/abuse", comment, responseListener, errorListener);
  }
}
