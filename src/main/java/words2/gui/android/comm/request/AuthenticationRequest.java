/*
 * Sends the given credentials body by POST to the auth endpoint, naming the sign-in method in the
 * query by its enum constant name. The result pairs the user JSON with the token the server
 * returns in the X-Auth-Token header. No stored token is attached, since this extends the plain
 * JSON base.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import app.api.AuthResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.AuthenticationTypeDto;
import words2.common.dto.UserDto;

public class AuthenticationRequest extends AbstractJsonRequest<AuthResponse<UserDto>> {

  public AuthenticationRequest(String body, AuthenticationTypeDto type,
                               Response.Listener<AuthResponse<UserDto>> responseListener,
                               Response.ErrorListener errorListener) {
    super(Request.Method.POST, "/auth?type=" + type.name(), body, responseListener, errorListener);
  }

  @Override
  protected AuthResponse<UserDto> parseResponse(String responseString, Map<String, String> headers) {
    UserDto userDto = gson().fromJson(responseString, UserDto.class);
    String token = headers.get("X-Auth-Token");
    return new AuthResponse<>(userDto, token);
  }
}
