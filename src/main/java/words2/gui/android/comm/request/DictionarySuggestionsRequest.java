/*
 * Posts a user's words and excluded words for a language to the suggestions endpoint, as JSON
 * built from a DictionarySuggestionsDto. There is no parseResponse override, so the listener
 * receives null once the server answers.
 */
package words2.gui.android.comm.request;

import com.google.gson.Gson;

import java.util.List;

import com.android.volley.Request;
import com.android.volley.Response;

import words2.common.dto.DictionarySuggestionsDto;
import words2.common.dto.LanguageDto;

public class DictionarySuggestionsRequest extends AbstractAuthenticatedJsonRequest<Void> {
  public DictionarySuggestionsRequest(LanguageDto language, long userId, List<String> words, List<String> excludedWords,
                                      Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
    super(Request.Method.POST, "/dictionaries/" + language + "/suggestions",
        new Gson().toJson(new DictionarySuggestionsDto(userId, words, excludedWords)),
        responseListener, errorListener);
  }
}
