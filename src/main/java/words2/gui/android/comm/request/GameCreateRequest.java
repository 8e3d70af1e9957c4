package words2.gui.android.comm.request;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.GameDto;
import words2.common.dto.LanguageDto;

/**
 * Creates a game from the given settings and returns the game the server sends back.
 */
public class GameCreateRequest extends AbstractAuthenticatedJsonRequest<GameDto> {

  public GameCreateRequest(LanguageDto language, int timeLimit, int size, boolean withStats,
                           Response.Listener<GameDto> responseListener, Response.ErrorListener errorListener) {
    // Every setting goes into the query string, and there is no body. withStats is sent
    // under "stats" as true or false.
    super(Request.Method.POST, "/games?language=" + language + "&timeLimit=" + timeLimit + "&size=" + size
        + "&stats=" + withStats, responseListener, errorListener);
  }

  @Override
  protected GameDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, GameDto.class);
  }
}
