package words2.gui.android.view;

import android.view.MotionEvent;

import app.grid.GridConfig;
import app.grid.LetterGrid;

/**
 * Subclasses decide where the current text goes through setText and what a finished word does
 * through commitText.
 */
public abstract class BaseTouchHandler implements TouchHandler {

	protected LetterGrid letters;
	protected GridConfig selection;
	protected String text;

	protected MaterialFieldView view;

	protected double lastX;
	protected double lastY;

	public BaseTouchHandler(LetterGrid letters, MaterialFieldView view) {
		this.letters = letters;
		this.view = view;
		// reset calls the abstract setText before any subclass constructor body has run, so
		// subclass fields are still unset at that point.
		reset();
	}

	@Override
	public void onTouchMove(MotionEvent e) {
		if (!hasText()) {
			return;
		}

		double x = e.getX();
		double y = e.getY();

		// number of steps used to sample the way from the last to the current position
		double steps = getLetters().size + 1.5 + 1;
		// For a grid of size 4, steps is 6.5 and the loop samples i = 0..6, seven points. This keeps
		// a fast swipe from skipping a cell between two move events.
		double dx = (x - lastX) / steps;
		double dy = (y - lastY) / steps;

		for (int i = 0; i < steps; i++) {
			double rx = lastX + i * dx;
			double ry = lastY + i * dy;

			int[] cell = view.getCellAt(rx, ry, true);
			if (cell != null) {
				applyTile(cell);
			}
		}
		// the samples stop short of the current position, so it is checked last
		int[] end = view.getCellAt(x, y, true);
		if (end != null) {
			applyTile(end);
		}

		// save the last touched position
		lastX = x;
		lastY = y;
	}

	private void applyTile(int[] cell) {
		int tx = cell[0];
		int ty = cell[1];

		// This code treats index 0 as the current end of the path and index 1 as the cell before
		// it.
		int[] first = selection.getCell(0);
		int fx = first[0];
		int fy = first[1];

		// nothing to do while staying on the same cell
		if (fx == tx && fy == ty) {
			return;
		}

		// check for backward walking or previous cell selection
		if (selection.contains(tx, ty)) {
			// Moving back onto the previous cell removes the last letter. Any other already
			// selected cell is ignored, so a path never visits a cell twice.
			int[] previous = selection.getCell(1);
			if (previous != null && previous[0] == tx && previous[1] == ty) {
				selection.removeLast();
				setText(text.substring(0, text.length() - 1));
				view.invalidate();
			}

			return;
		}

		// check if the selected cell is within 1 range in every direction
		if (Math.abs(tx - fx) <= 1 && Math.abs(ty - fy) <= 1) {
			selection.add(tx, ty);
			setText(text + getLetters().getLetter(tx, ty));
			view.invalidate();
		}
	}

	@Override
	public void onTouchDown(MotionEvent e) {
		double x = e.getX();
		double y = e.getY();

		int[] cell = view.getCellAt(x, y, false);
		// A touch outside any cell starts nothing. Later moves and the lift are then ignored while
		// text stays empty.
		if (cell == null) {
			return;
		}

		// save the initial tap position
		lastX = x;
		lastY = y;

		int tx = cell[0];
		int ty = cell[1];
		if (!selection.contains(tx, ty)) {
			selection.add(tx, ty);
			setText(String.valueOf(getLetters().getLetter(tx, ty)));
			view.invalidate();
		}
	}

	@Override
	public void clearSelection() {
		selection.clear();
	}

	protected abstract void setText(String s);

	protected abstract void commitText(String text);

	@Override
	public void onTouchUp(MotionEvent e) {
		if (!hasText()) {
			return;
		}

		// the user might not move to the last target, so we take
		// the last input as they just pressed down
		onTouchMove(e);
		commitText(text);

		// Null rather than "" makes further moves and lifts do nothing until the next touch-down
		// or reset.
		text = null;
		selection.finish();
		view.invalidate();
	}

	@Override
	public void reset() {
		selection = new GridConfig(letters.size);
		setText("");
	}

	private boolean hasText() {
		return text != null && text.length() > 0;
	}

	@Override
	public LetterGrid getLetters() {
		return this.letters;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public GridConfig getSelection() {
		return selection;
	}

	@Override
	public boolean isLocked() {
		return false;
	}
}
