/*
 * Shows a single-choice dialog of 60, 90, 120, 180 and 300 seconds with the current limit
 * preselected, and passes a picked limit in seconds to the listener. Choosing an item closes the
 * dialog and reports the value, while OK only closes it. show() does nothing once the activity is
 * finishing.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.ValueListener;
import words2.gui.android.R;

public class TimeLimitDialog {

    private final Activity activity;
    private final AlertDialog.Builder builder;

    public TimeLimitDialog(final Activity activity, final int timeLimitSec,
            final ValueListener<Integer> listener) {
        this.activity = activity;

        // Labels follow this list's order, so a clicked index maps back to seconds. A timeLimitSec
        // outside the list, such as 100, makes indexOf return -1, which leaves no item checked.
        final List<Integer> timeLimits = Arrays.asList(60, 90, 120, 180, 300);
        final List<String> timeLimitLabels = new ArrayList<>();
        for (final int seconds : timeLimits) {
            timeLimitLabels.add(UiHelper.formatSeconds(seconds));
        }

        builder = new DialogBuilder(activity).setTitle(R.string.time_limit)
                .setPositiveButton(R.string.ok, TimeLimitDialog::dismissDialog)
                .setSingleChoiceItems(timeLimitLabels.toArray(new String[timeLimits.size()]),
                        timeLimits.indexOf(timeLimitSec),
                        (final DialogInterface d, final int which) -> onSecondsSelected(listener, timeLimits, d, which));
    }

    private static void onSecondsSelected(final ValueListener<Integer> listener,
            final List<Integer> timeLimits, final DialogInterface d, final int which) {
        d.dismiss();
        listener.onSuccess(timeLimits.get(which));
    }

    public void show() {
        if (!activity.isFinishing()) {
            builder.show();
        }
    }

    private static void dismissDialog(final DialogInterface d, final int which) {
        d.dismiss();
    }

}
