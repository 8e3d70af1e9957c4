/*
 * Saves a user's settings by posting the map, serialized by Gson as a JSON object of string pairs
 * such as {"a":"b"}; the listener then gets null.
 */
package words2.gui.android.comm.request;

import com.google.gson.Gson;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

public class UserSetSettingsRequest extends AbstractAuthenticatedJsonRequest<Void> {

  public UserSetSettingsRequest(long userId, Map<String, String> settings,
                                Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.POST, "/users/" + userId + "/settings", new Gson().toJson(settings), responseListener,
        errorListener);
  }
}
