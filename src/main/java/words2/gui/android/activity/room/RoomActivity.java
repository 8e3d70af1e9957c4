package words2.gui.android.activity.room;

import android.app.Activity;
import android.content.Intent;

import app.activity.BaseActivity;
import app.room.RoomRef;

/**
 * A room where friends play the same grid at the same time.
 */
public class RoomActivity extends BaseActivity {
    public static void launch(Activity activity, RoomRef roomRef) {
        start(activity, roomRef);
    }

    public static void start(Activity activity, RoomRef roomRef) {
        Intent intent = new Intent(activity, RoomActivity.class);
        intent.putExtra(RoomRef.class.getName(), roomRef);
        activity.startActivity(intent);
    }
}
