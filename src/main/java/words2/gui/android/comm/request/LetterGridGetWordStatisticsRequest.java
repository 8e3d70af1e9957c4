/*
 * Fetches per-word statistics for one letter grid by authenticated GET to its wordstats path and
 * parses the body into a LetterGridWordsStatisticsDto. It matches the score distribution request
 * except for the path and result type.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.LetterGridWordsStatisticsDto;

public class LetterGridGetWordStatisticsRequest extends AbstractAuthenticatedJsonRequest<LetterGridWordsStatisticsDto> {

  public LetterGridGetWordStatisticsRequest(Long letterGridId,
                                            Response.Listener<LetterGridWordsStatisticsDto> responseListener,
                                            Response.ErrorListener errorListener) {
    super(Request.Method.GET, "/lettergrids/" + letterGridId + "/wordstats", responseListener, errorListener);
  }

  @Override
  protected LetterGridWordsStatisticsDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, LetterGridWordsStatisticsDto.class);
  }
}
