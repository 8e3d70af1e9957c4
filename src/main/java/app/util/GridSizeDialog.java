/*
 * Builds a single-choice dialog offering grid sizes 3, 4 and 5 with the current size preselected.
 * Picking an item closes the dialog and passes the size to the listener, while OK only closes it.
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

public class GridSizeDialog {

    private final Activity activity;
    private final AlertDialog.Builder builder;

    public GridSizeDialog(final Activity activity, final int currentGridSize,
                          final ValueListener<Integer> listener) {
        this.activity = activity;

        // Labels are built in this list's order, so a clicked index maps straight back to a size.
        // A currentGridSize outside 3 to 5 makes indexOf return -1, which leaves no item checked.
        final List<Integer> gridSizes = Arrays.asList(3, 4, 5);
        final List<String> gridSizeLabels = new ArrayList<>();
        for (final int size : gridSizes) {
            gridSizeLabels.add(UiHelper.formatSquare(size));
        }

        builder = new DialogBuilder(activity).setTitle(R.string.grid_size)
                .setPositiveButton(R.string.ok, GridSizeDialog::dismissDialog)
                .setSingleChoiceItems(gridSizeLabels.toArray(new String[gridSizes.size()]), gridSizes.indexOf(currentGridSize),
                        (final DialogInterface d, final int which) -> onSizeSelected(listener, gridSizes, d, which));
    }

    private static void onSizeSelected(final ValueListener<Integer> listener,
                                       final List<Integer> values, final DialogInterface d, final int which) {
        d.dismiss();
        listener.onSuccess(values.get(which));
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
