/*
 * Exposes one shared DefaultImpl instance as the constant DEFAULT.
 */
package app.core;

public interface Defaults {
    Defaults DEFAULT = new DefaultImpl();
}
