/*
 * Loads a leaderboard filtered by language, type and time range, passed as query parameters of an
 * authenticated GET.
 */
package words2.gui.android.comm.request;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.LanguageDto;
import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;

public class LeaderboardGetRequest extends AbstractAuthenticatedJsonRequest<List<LeaderboardItemDto>> {

  public LeaderboardGetRequest(LanguageDto language, LeaderboardTypeDto type, LeaderboardTimeRangeDto timeRange,
                               Response.Listener<List<LeaderboardItemDto>> responseListener,
                               Response.ErrorListener errorListener) {
    super(Request.Method.GET, "/leaderboards?language=" + language + "&type=" + type + "&timeRange=" + timeRange,
        responseListener, errorListener);
  }

  @Override
  protected List<LeaderboardItemDto> parseResponse(String responseString, Map<String, String> headers) {
    // The server answers with a JSON array, which is read as an array and wrapped by
    // Arrays.asList, giving a fixed-size list backed by that array, so callers cannot add or
    // remove items.
    return Arrays.asList(gson().fromJson(responseString, LeaderboardItemDto[].class));
  }
}
