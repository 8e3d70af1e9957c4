package words2.gui.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.GameServer;
import server.TestSession;

/**
 * The start command (README): {@code mvn test -Dtest=StartScreen}. Starts the stand-in server in
 * this JVM, points the app at it, launches the manifest's launcher activity under Robolectric,
 * prints the screen (activity and visible texts) and saves it as target/screens/&lt;Activity&gt;.png.
 * With {@code -Dstart.click="Play as guest"} it also taps that button and shows the next screen.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {
    @Test
    public void start() throws Exception {
        // The server is started before any activity, so the base URL that the app reads already
        // points at it.
        GameServer server = TestSession.start();
        try {
            System.out.println("Stand-in server: " + server.getBaseUrl());
            // A plain Activity is built only to reach the package manager and the package name.
            Activity app = Robolectric.buildActivity(Activity.class).get();
            // The launch intent resolves the manifest's launcher activity, so the test follows
            // whatever the manifest names.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = show(launcher);
            String click = System.getProperty("start.click");
            // An unset or empty property skips the tap and prints one screen only.
            if (click != null && !click.isEmpty()) {
                View button = find(screen.getWindow().getDecorView(), click);
                assertTrue("no \"" + click + "\" on the screen", button != null);
                button.performClick();
                // nextStarted() waits for the tap's start and fails unless the manifest declares
                // the target.
                show(TestSession.nextStarted(screen));
            }
        } finally {
            // The server is stopped even when an assertion above fails.
            server.stop();
        }
    }

    /** Launches the activity, lets its requests finish, prints and saves what it shows. */
    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before anything is read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // About a second of real sleep in 100 rounds lets the server thread answer; idle() runs
        // whatever is due on the main looper after each round, where the responses land.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            TimeUnit.MILLISECONDS.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("Screen: " + type.getName() + "\n");
        appendTexts(root, out);
        // The latest dialog can already be dismissed, so only one that is still showing is
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append(" Dialog over it:\n");
            appendTexts(dialog.getWindow().getDecorView(), out);
        }
        // The decor view must have a nonzero size; the class qualifiers make it 360x640 dp at
        // xhdpi, i.e. 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the activity's simple class name, so a second screen of the same
        // class overwrites the first.
        File png = new File("target/screens/" + type.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println(out + "Saved: " + png.getAbsolutePath());
        return activity;
    }

    private static void appendTexts(View view, StringBuilder out) {
        // Views are visited depth-first in child order, and only shown TextViews with some text
        // are printed.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) appendTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters of the CharSequence, so a styled text still
        // matches; the first match in depth-first order wins.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
