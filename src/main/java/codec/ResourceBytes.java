package codec;

/**
 * The decoder of the key stores embedded in SecureHttpConnector. It is not part of this build:
 * every call fails, so an https connection cannot be made here.
 */
public final class ResourceBytes {
    private ResourceBytes() {
    }

    public static byte[] decode(String data) {
        throw new UnsupportedOperationException("Embedded key stores cannot be read in this build");
    }
}
