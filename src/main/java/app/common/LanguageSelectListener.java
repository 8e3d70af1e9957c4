package app.common;

/**
 * Receives one value: a request's result, a choice made in a dialog, a reward, a selected tab.
 */
@FunctionalInterface
public interface LanguageSelectListener<T> {
    void onSuccess(T value);
}
