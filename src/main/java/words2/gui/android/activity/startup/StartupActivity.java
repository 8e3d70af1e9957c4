package words2.gui.android.activity.startup;

import android.app.Activity;
import android.content.Intent;

import app.activity.BaseActivity;

/**
 * The launcher screen: the user signs in or plays as a guest here.
 */
public class StartupActivity extends BaseActivity {
    /**
     * @param clearTask whether the screens below are closed, as after the login was lost
     */
    public static void start4(Activity activity, boolean clearTask) {
        Intent intent = new Intent(activity, StartupActivity.class);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }
}
