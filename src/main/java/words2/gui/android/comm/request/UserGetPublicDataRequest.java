/*
 * Fetches the public data of a user id by authenticated GET to its public path and parses it into
 * a UserDto, whereas the bare user path yields a UserDetailedDto.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.UserDto;

public class UserGetPublicDataRequest extends AbstractAuthenticatedJsonRequest<UserDto> {

  public UserGetPublicDataRequest(long userId, Response.Listener<UserDto> responseListener,
                                  Response.ErrorListener errorListener) {
    super(Request.Method.GET, "/users/" + userId + "/public", responseListener, errorListener);
  }

  @Override
  protected UserDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, UserDto.class);
  }
}
