/*
 * Changes a room's settings by authenticated PUT, passing every setting as a query parameter on
 * the room path, and parses the RoomDto answer.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.LanguageDto;
import words2.common.dto.RoomDto;

public class RoomUpdateRequest extends AbstractAuthenticatedJsonRequest<RoomDto> {

  public RoomUpdateRequest(long roomId, LanguageDto language, int size, int timeLimit,
                           Integer maxNumberOfPlayers, String password, Response.Listener<RoomDto> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.PUT, "/rooms/" + roomId + "?language=" + language + "&timeLimit=" + timeLimit + "&size=" + size
            + (maxNumberOfPlayers == null ? "" : "&maxNumberOfPlayers=" + maxNumberOfPlayers)
            + (password != null ? "&password=" + Uri.encode(password) : ""),
        responseListener, errorListener);
  }

  @Override
  protected RoomDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, RoomDto.class);
  }
}
