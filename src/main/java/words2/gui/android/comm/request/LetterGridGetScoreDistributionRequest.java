/*
 * Fetches the score distribution of one letter grid by authenticated GET to its scoredistribution
 * path and parses the answer into a LetterGridScoreDistributionDto.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.LetterGridScoreDistributionDto;

public class LetterGridGetScoreDistributionRequest extends AbstractAuthenticatedJsonRequest<LetterGridScoreDistributionDto> {

  public LetterGridGetScoreDistributionRequest(Long letterGridId,
                                               Response.Listener<LetterGridScoreDistributionDto> responseListener,
                                               Response.ErrorListener errorListener) {
    // A null letterGridId becomes the text "null" in the path, because the boxed id is
    // concatenated.
    super(Request.Method.GET, "/lettergrids/" + letterGridId + "/scoredistribution", responseListener, errorListener);
  }

  @Override
  protected LetterGridScoreDistributionDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, LetterGridScoreDistributionDto.class);
  }
}
