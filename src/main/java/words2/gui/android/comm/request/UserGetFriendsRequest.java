/*
 * Lists a user's friends by authenticated GET, reading the JSON array answer into a fixed-size
 * list of FriendDto.
 */
package words2.gui.android.comm.request;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.FriendDto;

public class UserGetFriendsRequest extends AbstractAuthenticatedJsonRequest<List<FriendDto>> {

  public UserGetFriendsRequest(long userId, boolean includeResults, boolean includeRoom,
                               Response.Listener<List<FriendDto>> responseListener, Response.ErrorListener errorListener) {
    // Both flags are sent as true or false, and includeRoom goes under the roomId parameter, for
    // example "?results=true&roomId=false".
    super(Request.Method.GET, "/users/" + userId + "/friends?results=" + includeResults + "&roomId=" + includeRoom,
        responseListener, errorListener);
  }

  @Override
  protected List<FriendDto> parseResponse(String responseString, Map<String, String> headers) {
    return Arrays.asList(gson().fromJson(responseString, FriendDto[].class));
  }
}
