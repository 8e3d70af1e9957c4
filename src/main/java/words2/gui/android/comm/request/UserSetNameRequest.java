/*
 * Renames a user by authenticated PUT of a UserDto built from the id, the new name and the HUMAN
 * user type. It parses the UserDto the server answers with.
 */
package words2.gui.android.comm.request;

import com.google.gson.Gson;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.UserDto;
import words2.common.dto.UserTypeDto;

public class UserSetNameRequest extends AbstractAuthenticatedJsonRequest<UserDto> {

  public UserSetNameRequest(long userId, String name, Response.Listener<UserDto> responseListener,
                            Response.ErrorListener errorListener) {
    super(Request.Method.PUT, "/users/" + userId, new Gson().toJson(new UserDto(userId, name, UserTypeDto.HUMAN)),
        responseListener, errorListener);
  }

  @Override
  protected UserDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, UserDto.class);
  }
}
