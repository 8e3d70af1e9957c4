/*
 * Links another sign-in method to the current account. The credentials body goes by PUT to the
 * same auth path used for sign-in, but with the stored token attached. The user JSON and the token
 * from the X-Auth-Token header are returned together.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import app.api.AuthResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.AuthenticationTypeDto;
import words2.common.dto.UserDto;

public class LinkAccountRequest extends AbstractAuthenticatedJsonRequest<AuthResponse<UserDto>> {
  public LinkAccountRequest(String body, AuthenticationTypeDto type,
                            Response.Listener<AuthResponse<UserDto>> responseListener,
                            Response.ErrorListener errorListener) {
    super(Request.Method.PUT, "/auth?type=" + type.name(), body, responseListener, errorListener);
  }

  @Override
  protected AuthResponse<UserDto> parseResponse(String responseString, Map<String, String> headers) {
    UserDto userDto = gson().fromJson(responseString, UserDto.class);
    String token = headers.get("X-Auth-Token");
    return new AuthResponse<>(userDto, token);
  }
}
