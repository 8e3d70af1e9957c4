/*
 * Contract between a letter-grid view and its touch logic: it covers the down, move and up events,
 * the current selection and text, and state queries.
 */
package words2.gui.android.view;

import android.view.MotionEvent;

import app.grid.GridConfig;
import app.grid.LetterGrid;

public interface TouchHandler {

	GridConfig getPath();

	void reset();

	LetterGrid getLetters();

	boolean isSelectable();

	String getText();

	GridConfig getSelection();

	boolean isLocked();

	void clearSelection();

	void onTouchDown(MotionEvent e);

	void onTouchMove(MotionEvent e);

	void onTouchUp(MotionEvent e);
}
