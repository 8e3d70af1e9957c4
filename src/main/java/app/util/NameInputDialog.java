/*
 * Lets the user change their player name in a text dialog prefilled with the stored name. The
 * input is checked on every edit, and OK is enabled only for a valid name. On confirm the new name
 * goes to the server, and on success the name the server returns is stored before removeProgress
 * runs.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.core.text.HtmlCompat;

import app.async.ErrorHandler;

import java.util.regex.Pattern;

import words2.common.dto.UserDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;

public class NameInputDialog extends TextInputDialog {

	/**
	 * Allowed are one or more letters of any script, digits, whitespace and the listed punctuation
	 * characters.
	 */
	private static final Pattern validNamePattern = Pattern.compile("[\\p{L}0-9\\s#.,/\\\\&_()^\\-~%$=*\":;!?+'`{}\\[\\]]+");

	private final boolean selectExisting;

	public NameInputDialog(Activity activity, boolean selectExisting) {
		super(activity);
		this.selectExisting = selectExisting;
		// Here rather than in setupInput, which runs inside the super constructor before the flag
		// is set.
		if (selectExisting) {
			inputView.selectAll();
		} else {
			hintView.setVisibility(View.GONE);
		}
	}

	private static void saveName(Runnable removeProgress, UserDto user) {
		Words2Application.getPreferences().setUserName(user.name);
		removeProgress.run();
	}

	@Override
	protected void setupInput() {
		String currentName = Words2Application.getPreferences().getUserName();
		// Clearing and then appending leaves the cursor after the prefilled name.
		inputView.setText("");
		inputView.append(currentName);
		// The watcher is added after the prefill, so filling the field does not trigger validation
		// while dialog is still unset.
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Button okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
				// The OK button's normal colors are saved on the first edit, so a valid name can
				// restore them after the grey disabled color.
				if (defaultTextColors == null) {
					defaultTextColors = okButton.getTextColors();
				}
				String text = getText();

				String error = null;
				int length = text.length();
				// The length is measured on the trimmed text and must be 3 to 12. For example,
				// "ab" is too short, and "  abc " trims to 3 characters and passes.
				if (length < 3) {
					error = activity.getString(R.string.too_short);
				} else if (length > 12) {
					error = activity.getString(R.string.too_long);
				} else if (!validNamePattern.matcher(text).matches()) {
					error = activity.getString(R.string.invalid_character);
				}
				if (error == null) {
					okButton.setEnabled(true);
					okButton.setTextColor(defaultTextColors);
				} else {
					okButton.setEnabled(false);
					okButton.setTextColor(0xFFE0E0E0);
				}
				// A null error clears any message shown on the field.
				inputView.setError(error);
			}
		});
	}

	@Override
	protected void onConfirm(Runnable removeProgress) {
		String name = getText();
		// The stored name is taken from the server's reply, not from the typed text.
		Words2Application.getAsyncManager().changeName(Words2Application.getPreferences().getServerAuthToken(), name, new ErrorHandler<>(activity, user -> saveName(removeProgress, user)));
	}

	@Override
	protected CharSequence getHint() {
		return HtmlCompat.fromHtml(activity.getString(R.string.edit_name_hint), HtmlCompat.FROM_HTML_MODE_LEGACY);
	}

	@Override
	protected int getTitleRes() {
		return R.string.name;
	}
}
