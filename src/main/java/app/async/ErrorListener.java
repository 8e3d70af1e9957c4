package app.async;

/**
 * Receives the failure of an API request.
 */
public interface ErrorListener {
    void onError(ApiError error);
}
