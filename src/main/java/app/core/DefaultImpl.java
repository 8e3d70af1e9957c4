package app.core;

/**
 * The shared default instance behind Defaults.DEFAULT.
 */
public class DefaultImpl implements Defaults {
}
