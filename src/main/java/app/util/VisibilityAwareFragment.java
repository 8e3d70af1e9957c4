package app.util;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment that tracks whether it is visible to the user
 * and whether it is shown for the first time
 *
 * @param <T> The type of the host activity
 */
public class VisibilityAwareFragment<T extends Activity> extends Fragment {
    private boolean firstShow = true;
    private boolean userVisible = false;

    /**
     * Find the existing fragment or create a new one
     *
     * @param fragmentManager to manage the fragment
     * @param clazz           class of fragment to find or create
     * @return the fragment
     */
    public static <T extends Fragment> T findOrCreateFragment(FragmentManager fragmentManager, Class<T> clazz) {
        // Only an exact class match is reused, never a subclass instance. A newly created fragment
        // is returned without being added to the manager. newInstance needs a public no-argument
        // constructor.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getClass().equals(clazz)) {
                return (T) fragment;
            }
        }
        try {
            return clazz.newInstance();
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    final void dispatchShow() {
        // Passes true only on the first show, even across saved-state restores; every later show
        // passes false.
        onShow(firstShow);
        firstShow = false;
    }

    /**
     * Every call with true dispatches onShow, even when the fragment is already visible.
     */
    public void setUserVisible(boolean visible) {
        userVisible = visible;
        if (visible) {
            dispatchShow();
        } else {
            onHide();
        }
    }

    /**
     * Restore first show status
     *
     * @param savedInstanceState previously saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring the flag keeps a recreated fragment from reporting a first show again.
        if (savedInstanceState != null) {
            firstShow = savedInstanceState.getBoolean("firstShow");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("firstShow", firstShow);
    }

    /**
     * Get the host activity as a {@link Activity}
     *
     * @return the host activity
     */
    public T getHostActivity() {
        return (T) getActivity();
    }

    protected boolean isUserVisible() {
        return userVisible;
    }

    protected void onShow(boolean firstShow) {

    }

    protected void onHide() {
    }
}
