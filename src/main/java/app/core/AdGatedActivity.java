package app.core;

/**
 * An activity that may show interstitial ads; AdManager shows one only while the activity is
 * started.
 */
public interface AdGatedActivity {
    boolean isStarted();
}
