package app.common;

/**
 * Receives one value: a request's result, a choice made in a dialog, a reward, a selected tab.
 */
@FunctionalInterface
public interface ValueListener<T> {
    void onSuccess(T value);
}
