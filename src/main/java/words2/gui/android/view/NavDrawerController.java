/*
 * Wires an activity's navigation drawer: the constructor looks up the drawer, menu and header
 * views once, sets up the header background, syncs the menu from the stored preferences and then
 * registers itself as the item listener. Size and language picks write to the app preferences and
 * then run the callbacks given at construction; other items open settings, the profile, room
 * creation or a feedback mail. The activity drives the drawer through the open, close and lock
 * helpers, and must call refreshUserInfo to fill the header text.
 */
package words2.gui.android.view;

import android.app.Activity;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.async.ErrorHandler;
import app.room.RoomRef;
import app.util.LanguageDialog;
import app.util.Languages;
import app.util.UserIdFormat;

import app.common.ValueListener;

import com.google.android.material.navigation.NavigationView;

import words2.common.dto.LanguageDto;
import words2.common.dto.RoomDto;
import words2.common.dto.UserDto;
import words2.common.dto.UserTypeDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.room.RoomActivity;
import words2.gui.android.activity.settings.SettingsActivity;
import words2.gui.android.activity.userprofile.UserProfileActivity;
import words2.gui.android.util.Preferences;
import words2.gui.android.util.ToolbarGeneratedBackgroundView;

import mail.FeedbackMailer;

public class NavDrawerController
	implements NavigationView.OnNavigationItemSelectedListener {

	private final Activity activity;
	private final boolean loggedIn;
	private final DrawerLayout drawerLayout;
	private final NavigationView navigationView;

	private final TextView userNameView;
	private final TextView userIdView;
	private final TextView userEmailView;

	private final Runnable onLanguageChanged;
	private final Runnable onSizeChanged;

	/**
	 * Passes loggedIn false with no callbacks, so updateMenu disables the profile, room, language
	 * and size items.
	 */
	public NavDrawerController(final Activity activity) {
		this(activity, false, null, null);
	}

	/**
	 * The layout must contain drawer_layout and nav_view, and the first header view must hold the
	 * user text views and background_view, since every lookup here is dereferenced without a
	 * check.
	 */
	public NavDrawerController(final Activity activity, final boolean loggedIn, final Runnable onLanguageChanged, final Runnable onSizeChanged) {
		this.activity = activity;
		this.loggedIn = loggedIn;
		this.onLanguageChanged = onLanguageChanged;
		this.onSizeChanged = onSizeChanged;
		drawerLayout = activity.findViewById(R.id.drawer_layout);
		navigationView = activity.findViewById(R.id.nav_view);
		final View header = navigationView.getHeaderView(0);
		userNameView = header.findViewById(R.id.user_name_text_view);
		userIdView = header.findViewById(R.id.user_id_text_view);
		userEmailView = header.findViewById(R.id.user_email_address_text_view);
		ToolbarGeneratedBackgroundView background = header.findViewById(R.id.background_view);
		background.setup(new GradientBackgroundView(), 0f, null, null);
		// The menu is synced before the listener is registered, so setting check states here
		// cannot trigger onNavigationItemSelected.
		updateMenu();
		navigationView.setNavigationItemSelectedListener(this);
	}

	/**
	 * Exactly one size item is checked when the stored size is 3, 4 or 5; any other value leaves
	 * all three unchecked.
	 */
	private void updateMenu() {
		int size = Words2Application.getPreferences().getGameFieldSize();
		navigationView.getMenu().findItem(R.id.menu_3x3).setChecked(size == 3);
		navigationView.getMenu().findItem(R.id.menu_4x4).setChecked(size == 4);
		navigationView.getMenu().findItem(R.id.menu_5x5).setChecked(size == 5);
		updateLanguageTitle();
		navigationView.getMenu().findItem(R.id.menu_user_profile).setEnabled(loggedIn);
		navigationView.getMenu().findItem(R.id.menu_create_room).setEnabled(loggedIn);
		navigationView.getMenu().findItem(R.id.menu_language).setEnabled(loggedIn);
		navigationView.getMenu().findItem(R.id.menu_3x3).setEnabled(loggedIn);
		navigationView.getMenu().findItem(R.id.menu_4x4).setEnabled(loggedIn);
		navigationView.getMenu().findItem(R.id.menu_5x5).setEnabled(loggedIn);
	}

	/**
	 * The preference is written first because updateLanguageTitle reads the language back from it.
	 */
	private void applyLanguage(LanguageDto language) {
		Words2Application.getPreferences().setGameLanguage(language);
		updateLanguageTitle();
		onLanguageChanged.run();
		closeDrawerLater();
	}

	private void sendFeedback() {
		FeedbackMailer.sendMail(activity, activity.getString(R.string.feedback), "info@mail.example",
				activity.getString(R.string.feedback), null, "Mail app was not found.");
	}

	private void openProfile() {
		Preferences preferences = Words2Application.getPreferences();
		UserDto user = new UserDto(preferences.getUserId(), preferences.getUserName(), UserTypeDto.HUMAN);
		UserProfileActivity.launch(activity, user, true, 0);
	}

	/**
	 * Most items fall through to an immediate closeDrawer and return false. Language returns
	 * before that, and the size items return true with only a delayed close. Room creation gets
	 * both a delayed and an immediate close.
	 */
	@Override
	public boolean onNavigationItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.menu_settings:
				openSettings();
				break;
			case R.id.menu_create_room:
				openRoomCreator();
				closeDrawerLater();
				break;
			case R.id.menu_language:
				pickLanguage();
				// The drawer stays open behind the dialog; applyLanguage closes it after a
				// language is chosen.
				return false;
			case R.id.menu_3x3:
				Words2Application.getPreferences().setGameFieldSize(3);
				onSizeChanged.run();
				closeDrawerLater();
				return true;
			case R.id.menu_4x4:
				Words2Application.getPreferences().setGameFieldSize(4);
				onSizeChanged.run();
				closeDrawerLater();
				return true;
			case R.id.menu_5x5:
				Words2Application.getPreferences().setGameFieldSize(5);
				onSizeChanged.run();
				closeDrawerLater();
				return true;
			case R.id.menu_user_profile:
				openProfile();
				break;
			case R.id.menu_feedback:
				sendFeedback();
				break;
		}

		closeDrawer();
		return false;
	}

	private void closeDrawerLater() {
		// The Handler is bound to the calling thread's looper, and it runs closeDrawer 300 ms
		// later.
		new Handler().postDelayed(this::closeDrawer, 300);
	}

	private void joinRoom(RoomDto room) {
		RoomActivity.start(activity, new RoomRef(room));
	}

	/**
	 * Room settings come straight from the stored preferences, and joinRoom is handed to the
	 * ErrorHandler as the listener for the created room, which opens RoomActivity for it.
	 */
	public void openRoomCreator() {
		Words2Application.getAsyncManager().createRoom(Words2Application.getPreferences().getGameLanguage(), Words2Application.getPreferences().getGameTimeLimit(), Words2Application.getPreferences().getGameFieldSize(), Words2Application.getPreferences().getRoomShareLink(), new ErrorHandler<>(activity, this::joinRoom));
	}

	/**
	 * Returns whether the drawer was open and has now been closed, so the caller can tell whether
	 * this call acted.
	 */
	public boolean closeDrawerIfOpen() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			closeDrawer();
			return true;
		}

		return false;
	}

	private void openSettings() {
		SettingsActivity.launch(activity);
	}

	public void refreshUserInfo() {
		this.userNameView.setText(Words2Application.getPreferences().getUserName());
		this.userIdView.setText(UserIdFormat.formatUserId(Words2Application.getPreferences().getUserId()));
		// Accounts without a stored email show the guest_account text instead of an address.
		if(Words2Application.getPreferences().hasNoUserEmail()) {
			this.userEmailView.setText(R.string.guest_account);
		}
		else {
			this.userEmailView.setText(Words2Application.getPreferences().getUserEmail());
		}
	}

	public void addDrawerCloseListener(final Runnable closeListener) {
		// Runs closeListener once each time the drawer has closed.
		drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerClosed(final View drawerView) {
				closeListener.run();
			}
		});
	}

	/**
	 * The flag reads opposite to the method name: true unlocks the drawer and false locks it
	 * closed.
	 */
	public void setDrawerLocked(final boolean unlocked) {
		drawerLayout.setDrawerLockMode(unlocked ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	public void openDrawer() {
		drawerLayout.openDrawer(GravityCompat.START);
	}

	public void pickLanguage() {
		showLanguageDialog(activity, this::applyLanguage);
	}

	/**
	 * Static, so it can be used without a controller; the dialog opens preselected on the stored
	 * game language.
	 */
	public static void showLanguageDialog(Activity activity, ValueListener<LanguageDto> listener) {
		new LanguageDialog(activity, Words2Application.getPreferences().getGameLanguage(), listener).show();
	}

	private void updateLanguageTitle() {
		navigationView.getMenu().findItem(R.id.menu_language).setTitle(activity.getString(Languages.getNameResource(Words2Application.getPreferences().getGameLanguage())));
	}

}
