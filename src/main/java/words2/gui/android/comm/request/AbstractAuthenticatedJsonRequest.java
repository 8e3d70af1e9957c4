/*
 * Adds the stored server auth token to requests, so each concrete authenticated request only
 * supplies the method, path, optional body and listeners. The token is captured once when the
 * request is built, and getHeaders puts it on top of the base headers.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import words2.gui.android.Words2Application;

public abstract class AbstractAuthenticatedJsonRequest<T> extends AbstractJsonRequest<T> {
  private final String authToken;

  AbstractAuthenticatedJsonRequest(int method, String url, String body,
                                   Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
    super(method, url, body, responseListener, errorListener);
    // Read once here, so a token saved after construction is not sent by this request.
    authToken = Words2Application.getPreferences().getServerAuthToken();
  }

  AbstractAuthenticatedJsonRequest(int method, String url, Response.Listener<T> responseListener,
                                   Response.ErrorListener errorListener) {
    this(method, url, null, responseListener, errorListener);
  }

  @Override
  public final Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = super.getHeaders();
    headers.put("X-Auth-Token", authToken);
    return headers;
  }
}
