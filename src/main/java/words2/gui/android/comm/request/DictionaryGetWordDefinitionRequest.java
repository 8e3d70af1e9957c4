/*
 * Fetches the definitions of one word in a given language by authenticated GET and parses the body
 * into a WordDefinitionsDto.
 */
package words2.gui.android.comm.request;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.LanguageDto;
import words2.common.dto.WordDefinitionsDto;

public class DictionaryGetWordDefinitionRequest extends AbstractAuthenticatedJsonRequest<WordDefinitionsDto> {

  public DictionaryGetWordDefinitionRequest(LanguageDto language, String word,
                                            Response.Listener<WordDefinitionsDto> responseListener,
                                            Response.ErrorListener errorListener) {
    // The language and word form two path segments, so the word "cat" ends the path with
    // "/definitions/cat"; the word is placed in the path as given.
    super(Request.Method.GET, "/dictionaries/" + language + "/definitions/" + word, responseListener, errorListener);
  }

  @Override
  protected WordDefinitionsDto parseResponse(String responseString, Map<String, String> headers) {
    return gson().fromJson(responseString, WordDefinitionsDto.class);
  }
}
