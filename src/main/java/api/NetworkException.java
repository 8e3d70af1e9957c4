package api;

/**
 * A failed request: keeps the Volley error as its cause and, when the server answered, the
 * response's status code.
 */
public class NetworkException extends Exception {
    public final Response response;

    public NetworkException(Throwable cause, Response response) {
        super(response == null ? String.valueOf(cause) : "HTTP " + response.code, cause);
        this.response = response;
    }

    public static class Response {
        public final int code;

        public Response(int code) {
            this.code = code;
        }
    }
}
