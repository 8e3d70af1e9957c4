/*
 * Loads a user by authenticated GET on the bare user path and parses the body into a
 * UserDetailedDto. The same path takes PUT for a name change and DELETE for removal in the other
 * user requests.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.UserDetailedDto;

public class UserGetRequest extends AbstractAuthenticatedJsonRequest<UserDetailedDto> {

  public UserGetRequest(long userId, Response.Listener<UserDetailedDto> responseListener,
                        Response.ErrorListener errorListener) {
    super(Request.Method.GET, "/users/" + userId, responseListener, errorListener);
  }

  @Override
  protected UserDetailedDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, UserDetailedDto.class);
  }
}
