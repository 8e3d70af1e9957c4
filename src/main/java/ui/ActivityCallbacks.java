package ui;

import words2.gui.android.view.AdvancedProgressBar;

/**
 * What an activity offers to the request handlers working for it.
 */
public interface ActivityCallbacks {
    AdvancedProgressBar getProgressBar();
}
