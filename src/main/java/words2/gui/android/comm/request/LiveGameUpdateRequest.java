/*
 * Sends the current solution of a running room game by authenticated PUT and gets back a
 * GameStandingDto. Unlike the finish request, the path ends at the game id with no solution
 * segment, and the method is PUT rather than POST.
 */
package words2.gui.android.comm.request;

import com.google.gson.Gson;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.GameSolutionDto;
import words2.common.dto.GameStandingDto;

public class LiveGameUpdateRequest extends AbstractAuthenticatedJsonRequest<GameStandingDto> {

  public LiveGameUpdateRequest(Long roomId, GameSolutionDto gameSolutionDto,
                               Response.Listener<GameStandingDto> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.PUT, "/rooms/" + roomId + "/games/" + gameSolutionDto.id,
        new Gson().toJson(gameSolutionDto), responseListener, errorListener);
  }

  @Override
  protected GameStandingDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, GameStandingDto.class);
  }
}
