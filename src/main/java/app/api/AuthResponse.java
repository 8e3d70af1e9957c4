package app.api;

/**
 * An authenticated account: the server's answer and the auth token that came with it.
 */
public class AuthResponse<T> {
    public final T value;
    public final String token;

    public AuthResponse(T value, String token) {
        this.value = value;
        this.token = token;
    }
}
