package app.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

/**
 * The app's activities: on resume they load what they show and retry what failed.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        loadOnResume();
        retryCheck();
    }

    protected void loadOnResume() {
    }

    protected void retryCheck() {
    }

    public boolean isStarted() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
