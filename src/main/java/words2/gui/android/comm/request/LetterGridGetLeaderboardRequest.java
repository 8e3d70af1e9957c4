/*
 * Loads the leaderboard of one letter grid by authenticated GET, reading the JSON array answer
 * into a fixed-size list. The id is boxed, so a null id is concatenated into the path as the text
 * "null".
 */
package words2.gui.android.comm.request;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.LeaderboardItemDto;

public class LetterGridGetLeaderboardRequest extends AbstractAuthenticatedJsonRequest<List<LeaderboardItemDto>> {

  public LetterGridGetLeaderboardRequest(Long letterGridId,
                                         Response.Listener<List<LeaderboardItemDto>> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.GET, "/lettergrids/" + letterGridId + "/leaderboard", responseListener, errorListener);
  }

  @Override
  protected List<LeaderboardItemDto> parseResponse(String responseString, Map<String, String> headers) {
    return Arrays.asList(gson().fromJson(responseString, LeaderboardItemDto[].class));
  }
}
