package app.core;

/**
 * Intent extra keys: one per activity class, used on both put and get.
 */
public final class IntentKeys {

    private IntentKeys() {
    }

    public static String of(Class<?> cls) {
        return cls.getName() + ".args";
    }
}
