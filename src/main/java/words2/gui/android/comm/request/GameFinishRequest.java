/*
 * Submits a finished game's solution by authenticated POST and parses the server's GameResultDto.
 * The path takes the game id from the solution itself, and the whole solution object is serialized
 * with a plain Gson as the body.
 */
package words2.gui.android.comm.request;

import com.google.gson.Gson;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.GameResultDto;
import words2.common.dto.GameSolutionDto;

public class GameFinishRequest extends AbstractAuthenticatedJsonRequest<GameResultDto> {

  public GameFinishRequest(GameSolutionDto gameSolutionDto, Response.Listener<GameResultDto> responseListener,
                           Response.ErrorListener errorListener) {
    super(Request.Method.POST, "/games/" + gameSolutionDto.id + "/solution",
        new Gson().toJson(gameSolutionDto), responseListener, errorListener);
  }

  @Override
  protected GameResultDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, GameResultDto.class);
  }
}
