/*
 * Loads one room by id with an authenticated GET and parses the answer into a RoomDto, the same
 * result type the other room requests return.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.RoomDto;

public class RoomGetRequest extends AbstractAuthenticatedJsonRequest<RoomDto> {

  public RoomGetRequest(long roomId, Response.Listener<RoomDto> responseListener,
                        Response.ErrorListener errorListener) {
    super(Request.Method.GET, "/rooms/" + roomId, responseListener, errorListener);
  }

  @Override
  protected RoomDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, RoomDto.class);
  }
}
