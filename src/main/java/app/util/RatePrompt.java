/*
 * Offers a non-cancelable rating dialog when the games-played count leaves remainder 16 modulo 17
 * and the stored rating status is at most 1. Each button stores a status, dismisses the dialog,
 * clears the held reference and opens settings; rating also launches the browser first.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.settings.SettingsActivity;

/**
 * Help with prompting the user to rate words2
 */
public class RatePrompt {
    private final Activity activity;
    /**
     * Non-null only while a dialog built here is open, so repeated calls cannot stack dialogs.
     */
    private AlertDialog dialog;

    /**
     * @param activity to show dialog
     */
    public RatePrompt(Activity activity) {
        this.activity = activity;
    }

    private void onRate(DialogInterface dialog, int which) {
        // Status 2, like 3 for declining, is above the limit of 1, so showRateDialog skips the
        // prompt while it stays stored.
        Words2Application.getPreferences().setAppRatingStatus(2);
        BrowserLauncher.launch(activity, R.string.browserNotFound);
        dialog.dismiss();
        this.dialog = null;
        openSettings();
    }

    private void onDeclined(DialogInterface dialog, int which) {
        Words2Application.getPreferences().setAppRatingStatus(3);
        dialog.dismiss();
        this.dialog = null;
        openSettings();
    }

    private void onLater(DialogInterface dialog, int which) {
        // Status 1 keeps the prompt eligible at later counts such as 33 and 50.
        Words2Application.getPreferences().setAppRatingStatus(1);
        dialog.dismiss();
        this.dialog = null;
        openSettings();
    }

    /**
     * Configure and show the rate app alert dialog
     */
    public void showRateDialog() {
        // With 16 games played, 16 % 17 is 16 and the dialog may show.
        if ((Words2Application.getPreferences().getGamesPlayed() % 17) == 16
                && Words2Application.getPreferences().getAppRatingStatus() <= 1
                && dialog == null) {
            dialog = new DialogBuilder(activity)
                    .setTitle(R.string.rateAppTitle)
                    .setMessage(R.string.rateAppMessage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.rateAppPositiveButton,
                            (dialog, which) -> {
                                onRate(dialog, which);
                            })
                    .setNeutralButton(R.string.rateAppNegativeButton,
                            (dialog, which) -> {
                                onDeclined(dialog, which);
                            })
                    .setNegativeButton(R.string.rateAppLaterButton, (dialog, which) -> {
                                onLater(dialog, which);
                            })
                    .show();
        }
    }

    private void openSettings() {
        SettingsActivity.launch(activity);
    }
}
