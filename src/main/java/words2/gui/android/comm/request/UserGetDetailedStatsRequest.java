/*
 * Fetches a user's detailed statistics by authenticated GET to the details path and parses them
 * into a UserDetailedStatsDto. Parsing uses the base class Gson, whose Date adapter reads epoch
 * milliseconds.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.UserDetailedStatsDto;

public class UserGetDetailedStatsRequest extends AbstractAuthenticatedJsonRequest<UserDetailedStatsDto> {

  public UserGetDetailedStatsRequest(long userId, Response.Listener<UserDetailedStatsDto> responseListener,
                                     Response.ErrorListener errorListener) {
    super(Request.Method.GET, "/users/" + userId + "/details", responseListener, errorListener);
  }

  @Override
  protected UserDetailedStatsDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, UserDetailedStatsDto.class);
  }
}
