/*
 * Creates a room by authenticated POST with the language, time limit and size in the query string,
 * and parses the RoomDto the server returns.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.LanguageDto;
import words2.common.dto.RoomDto;

public class RoomCreateRequest extends AbstractAuthenticatedJsonRequest<RoomDto> {

  public RoomCreateRequest(LanguageDto language, int timeLimit, int size, String password,
                           Response.Listener<RoomDto> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.POST, "/rooms?language=" + language + "&timeLimit=" + timeLimit + "&size=" + size
        + (password == null ? "" : "&password=" + Uri.encode(password)), responseListener, errorListener);
  }

  @Override
  protected RoomDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, RoomDto.class);
  }
}
