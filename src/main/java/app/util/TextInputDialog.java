/*
 * Base class for dialogs with a single text field and a hint. The constructor inflates the layout
 * and calls the subclass hooks getHint and setupInput. showWithCallbacks then builds a
 * non-cancelable dialog whose OK button calls onConfirm and whose Cancel button runs the optional
 * onCancel. Subclasses read the trimmed input with getText.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import words2.gui.android.R;

public abstract class TextInputDialog {

	protected final Activity activity;
	protected final EditText inputView;
	protected final View rootView;
	protected AlertDialog dialog;
	protected final TextView hintView;
	protected ColorStateList defaultTextColors;

	public TextInputDialog(Activity activity) {
		this.activity = activity;
		rootView = LayoutInflater.from(activity).inflate(R.layout.view_dialog_input_with_hint, null);
		hintView = rootView.findViewById(R.id.hintText);
		// getHint and setupInput run inside this constructor, before any subclass field is set, so
		// overrides may rely only on inherited fields.
		hintView.setText(getHint());
		inputView = rootView.findViewById(R.id.editText);
		inputView.setText("");
		setupInput();
	}

	protected abstract CharSequence getHint();

	protected abstract void setupInput();

	protected String getText() {
		// Surrounding whitespace is trimmed, so "  ab " counts as two characters.
		return inputView.getText().toString().trim();
	}

	protected abstract void onConfirm(Runnable removeProgress);

	public void show(Runnable removeProgress) {
		showWithCallbacks(removeProgress, null);
	}

	public void showWithCallbacks(Runnable removeProgress, Runnable onCancel) {
		// setCancelable(false) means back presses and taps outside do not close the dialog; only
		// its two buttons do.
		dialog = new DialogBuilder(activity)
			.setView(rootView)
			.setTitle(getTitleRes())
			.setCancelable(false)
			.setPositiveButton(R.string.ok, (d, w) -> onPositiveClicked(removeProgress, d, w))
			.setNegativeButton(R.string.cancel, (d, w) -> onNegativeClicked(onCancel, d, w))
			.create();

		// Focusing the field and asking for a visible soft input opens the keyboard together with
		// the dialog.
		inputView.requestFocus();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	protected abstract int getTitleRes();

	/**
	 * onConfirm is handed the removeProgress callback and decides when to run it, for example
	 * after a server reply.
	 */
	private void onPositiveClicked(Runnable removeProgress, DialogInterface dialog, int which) {
		onConfirm(removeProgress);
	}

	private static void onNegativeClicked(Runnable onCancel, DialogInterface dialog, int which) {
		if (onCancel != null) {
			onCancel.run();
		}
	}
}
