package app.config;

/**
 * Process-wide switches set by the application at start.
 */
public class AppConfig {
    public static boolean enabled = true;
}
