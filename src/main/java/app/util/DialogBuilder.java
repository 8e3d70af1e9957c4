/*
 * Builds AlertDialogs as the platform builder does, but create() gives each dialog window the
 * app's dialog background drawable, and show() gets this too because it goes through create().
 */
package app.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import words2.gui.android.R;

public class DialogBuilder extends AlertDialog.Builder {

	public DialogBuilder(@NonNull Context context) {
		super(context);
	}

	@Override
	public AlertDialog create() {
		AlertDialog result = super.create();
		result.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
		return result;
	}
}
