/*
 * Maps an exception to a coarse network failure kind by searching its cause chain.
 */
package network;

import java.net.ConnectException;
import java.net.UnknownHostException;

public enum NetworkError {

    SERVER_ERROR_RESPONSE, NO_NETWORK, NETWORK_ACCESS_DENIED, OTHER;

    /**
     * Checks run in order: UnknownHostException, then any message containing EACCES, then
     * ConnectException. So a ConnectException whose chain mentions EACCES yields
     * NETWORK_ACCESS_DENIED.
     */
    public static NetworkError classify(Exception e) {
        // -> check UnknownHostException
        if (causeMatches(e, null, UnknownHostException.class)) {
            return NO_NETWORK;
        }
        if (causeMatches(e, "EACCES", null)) {
            return NETWORK_ACCESS_DENIED;
        }
        if (causeMatches(e, null, ConnectException.class)) {
            return NO_NETWORK;
        }
        return OTHER;
    }

    // Walks the cause chain until an exception of the given class is found or a message contains msg.
    private static <T extends Exception> boolean causeMatches(Exception e, String msg, Class<T> exClazz) {
        Throwable t = e;
        // A null class never matches, so the loop runs until a message matches or the chain ends
        // or points to itself. The starting exception is checked too.
        while ((exClazz == null || !exClazz.isAssignableFrom(t.getClass()))) {

            if (msg != null && (t.getMessage() != null && t.getMessage().contains(msg))) {
                return true;
            }

            if (t.getCause() != null && t.getCause() != t) {
                t = t.getCause();
            } else {
                return false;
            }
        }
        return true;
    }
}
