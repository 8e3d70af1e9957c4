/*
 * Base for the app's Volley requests that exchange JSON with the game server. The constructor
 * prefixes the relative path with the configured server URL and prepares a Gson builder whose Date
 * adapter reads epoch milliseconds. Volley then calls getHeaders and getBody to send,
 * parseNetworkResponse on the answer, and deliverResponse to hand the parsed value to the
 * listener. Subclasses override parseResponse to give the result type.
 */
package words2.gui.android.comm.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.HttpHeaderParser;

import words2.gui.android.Words2Application;

public abstract class AbstractJsonRequest<T> extends Request<T> {
  private final Response.Listener<T> responseListener;
  private final String body;
  private final GsonBuilder gsonBuilder;

  public AbstractJsonRequest(int method, String url, String body, Response.Listener<T> responseListener,
                             Response.ErrorListener errorListener) {
    // A subclass path such as "/rooms/7" is appended to the server URL read from preferences at
    // construction time.
    super(method, Words2Application.getPreferences().getServerUrl() + url, errorListener);
    this.body = body;
    this.gsonBuilder = new GsonBuilder();
    gsonBuilder.registerTypeAdapter(Date.class,
        (JsonDeserializer<Date>) (json, type, context) -> deserializeDate(json, type, context));
    this.responseListener = responseListener;
  }

  protected Gson gson() {
    // Builds a new Gson on each call, carrying the Date adapter registered in the constructor.
    return gsonBuilder.create();
  }

  @Override
  protected final Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      // The body is decoded as UTF-8 and the response headers are passed along, which lets the
      // auth requests read their token header.
      return Response.success(parseResponse(new String(response.data, "UTF-8"), response.headers),
          HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public final byte[] getBody() {
    try {
      // A null body, as in the GET and DELETE requests here, yields no body bytes.
      return body == null ? null : body.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = new HashMap<>();
    headers.put("User-Agent", "words2-" + Words2Application.getVersionCode() + "-(" + Words2Application.getVersionName() + ")");
    return headers;
  }

  protected T parseResponse(String responseString, Map<String, String> headers) {
    // Requests that keep this default, such as those typed Void, deliver null to the listener.
    return null;
  }

  @Override
  protected final void deliverResponse(T response) {
    responseListener.onResponse(response);
  }

  // Dates are transferred as epoch milliseconds.
  private Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    return new Date(json.getAsJsonPrimitive().getAsLong());
  }

  @Override
  public final String getBodyContentType() {
    return "application/json;charset=utf-8";
  }
}
