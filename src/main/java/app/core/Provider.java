package app.core;

/**
 * Marks a holder of app-wide parts.
 */
public interface Provider {
}
