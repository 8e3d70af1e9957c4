package util;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtils {
    /**
     * Runs the action now if the view is laid out, otherwise once after its next layout.
     */
    public static void runWhenLaidOut(View view, Runnable action) {
        if (view.isLaidOut()) {
            action.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }
}
