/*
 * Clears the points of a room by authenticated DELETE on its points path, with no body, and parses
 * the RoomDto that the server sends back.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.RoomDto;

public class RoomResetPointsRequest extends AbstractAuthenticatedJsonRequest<RoomDto> {

  public RoomResetPointsRequest(long roomId, Response.Listener<RoomDto> responseListener,
                                Response.ErrorListener errorListener) {
    super(Request.Method.DELETE, "/rooms/" + roomId + "/points", responseListener, errorListener);
  }

  @Override
  protected RoomDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, RoomDto.class);
  }
}
