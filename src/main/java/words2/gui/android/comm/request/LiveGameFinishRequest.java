/*
 * Submits a solution for a game played inside a room, posting the serialized solution to a path
 * built from the room id and the solution's own game id. The answer is parsed into a
 * GameResultDto, as for games outside rooms.
 */
package words2.gui.android.comm.request;

import com.google.gson.Gson;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.GameResultDto;
import words2.common.dto.GameSolutionDto;

public class LiveGameFinishRequest extends AbstractAuthenticatedJsonRequest<GameResultDto> {

  public LiveGameFinishRequest(Long roomId, GameSolutionDto gameSolutionDto,
                               Response.Listener<GameResultDto> responseListener,
                               Response.ErrorListener errorListener) {
    super(Request.Method.POST, "/rooms/" + roomId + "/games/" + gameSolutionDto.id + "/solution",
        new Gson().toJson(gameSolutionDto), responseListener, errorListener);
  }

  @Override
  protected GameResultDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, GameResultDto.class);
  }
}
