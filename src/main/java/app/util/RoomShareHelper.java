/*
 * Helps with room sharing and joining: it makes numeric room codes, reads room id and password
 * from a link, and builds a share intent with such a link. joinRoom asks the server to join and
 * opens the room on success. It reacts to errors by asking for a password, which leads back into
 * joinRoom, or by showing snackbars.
 */
package app.util;

import app.common.Pair;
import app.common.RandomSource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.async.ApiError;
import app.async.ErrorHandler;
import app.room.RoomRef;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import words2.common.dto.ExceptionTypeDto;
import words2.common.dto.RoomDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.room.RoomActivity;

public class RoomShareHelper {

	/**
	 * Appends five random digits, keeping leading zeros because the result is a string, for
	 * example "04719".
	 */
	public static String generateRoomCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5; ++i) {
			sb.append(RandomSource.get().nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * A link path /rooms/42?p=abc gives (42, "abc"). A non-numeric id, a first segment other than
	 * "rooms", or fewer than two segments gives a pair of two nulls, and any password is then
	 * dropped.
	 */
	public static Pair<Long, String> parseRoomLink(Intent intent) {
		Long roomId = null;
		String password = null;
		Uri uri;
		if (intent != null && ((uri = intent.getData()) != null)) {
			List<String> segments = uri.getPathSegments();
			if (segments != null && segments.size() >= 2) {
				if (segments.get(0).equals("rooms")) {
					String id = segments.get(1);
					try {
						roomId = Long.valueOf(id);
					} catch (NumberFormatException e) {
					}
				}
				// The password is read whenever there are at least two segments, but it is only
				// returned when a room id was parsed.
				password = uri.getQueryParameter("p");
			}
		}
		if (roomId != null) {
			return Pair.of(roomId, password);
		}
		return new Pair<>(null, null);
	}

	public static Intent createShareIntent(Long roomId, RoomDto room, Context context) {
		// Uri.encode keeps special characters of the password intact in the query, and
		// getQueryParameter in parseRoomLink decodes them again.
		String link = "https://game.example/rooms/" + roomId;
		if (room != null && room.password != null) {
			link += "?p=" + Uri.encode(room.password);
		}
		String text = context.getString(R.string.join_room_message);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.join_room_message_subject));
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + link);
		intent.setType("text/plain");
		return intent;
	}

	/**
	 * When finishActivity is true, the calling activity is finished after the room is started.
	 */
	private static void openRoom(Activity activity, boolean finishActivity, RoomDto room) {
		RoomActivity.start(activity, new RoomRef(room));
		if (finishActivity) {
			activity.finish();
		}
	}

	/**
	 * passwordTried picks the hint: "incorrect" when a password was already sent, otherwise
	 * "required". Confirming calls joinRoom again with the typed password, so a wrong password
	 * brings this dialog back.
	 */
	private static void askPassword(Activity activity, long roomId, boolean showError, boolean finishActivity, boolean passwordTried) {
		new TextInputDialog(activity) {
			@Override
			protected int getTitleRes() {
				return R.string.password_title;
			}

			@Override
			protected void setupInput() {

			}

			@Override
			protected void onConfirm(Runnable removeProgress) {
				joinRoom(activity, roomId, getText(), showError, finishActivity);
			}

			@Override
			protected CharSequence getHint() {
				// The hint is read from the TextInputDialog constructor, and only the captured
				// parameter is used here.
				return activity.getString(passwordTried ? R.string.password_incorrect : R.string.password_required);
			}
		}.show(RoomShareHelper::noOp);
	}

	public static void joinRoom(Activity activity, long roomId, String pass, boolean showError, boolean finishActivity) {
		// The room's password flags are passed through to the retries, so a password retry keeps
		// the original showError and finishActivity choices.
		Words2Application.getAsyncManager().joinRoom(roomId, Words2Application.getPreferences().getServerAuthToken(), pass, new ErrorHandler<RoomDto>(activity, room -> openRoom(activity, finishActivity, room)) {
			@Override
			protected void onNotFound(ApiError error) {
				// A missing room is reported only when showError is set; otherwise it passes
				// silently.
				if (showError) {
					Words2Application.getUiHelper().showSnackbarResId(getSnackbarView(), R.string.room_not_found, Snackbar.LENGTH_SHORT);
				}
			}

			@Override
			protected boolean handleOtherError(ApiError error) {
				if (error.getType() == ExceptionTypeDto.PASSWORD_REQUIRED) {
					// A non-null pass means a password was already sent and refused, which
					// switches the hint to "incorrect".
					askPassword(activity, roomId, showError, finishActivity, pass != null);
					return true;
				}
				if (error.getType() == ExceptionTypeDto.ROOM_FULL) {
					showErrorSnackbar(R.string.room_full, error, Snackbar.LENGTH_LONG);
					return true;
				}
				return super.handleOtherError(error);
			}
		});
	}

	private static void noOp() {
	}
}
