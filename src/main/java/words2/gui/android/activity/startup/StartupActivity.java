/*
 * Routes the app's launch. With a stored login it forwards straight to the main menu without
 * drawing its layout. Otherwise it offers guest and Google sign-in, disabling both buttons while a
 * request runs and enabling them again on failure. A guest login stores the returned token, id and
 * name. The Google path depends on onActivityResult forwarding results to GoogleSignInHelper,
 * which then calls onSignInDone. openMainMenu reads room and user links from the launching intent
 * and passes one target, or none, to the main menu.
 */
package words2.gui.android.activity.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.activity.BaseActivity;
import app.api.AuthResponse;
import app.async.ApiError;
import app.async.ErrorHandler;
import app.common.Pair;
import app.util.GoogleSignInHelper;
import app.util.RoomShareHelper;
import app.util.ShareIntentFactory;

import words2.common.dto.AuthenticationTypeDto;
import words2.common.dto.UserDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.mainmenu.MainMenuActivity;
import words2.gui.android.activity.mainmenu.MenuTarget;
import words2.gui.android.util.Preferences;

/**
 * The launcher screen. A signed-in user goes straight on to the main menu; anyone else chooses to
 * play as a guest (a new account on the server) or to sign in with Google. A shared room or
 * profile link opened here is passed on to the main menu.
 */
public class StartupActivity extends BaseActivity {
    /**
     * Stays null when the user was already signed in, because onCreate returns before creating it.
     * onActivityResult checks for this.
     */
    private GoogleSignInHelper signInHelper;

    /**
     * @param clearTask whether the screens below are closed, as after the login was lost
     */
    public static void start(Activity activity, boolean clearTask) {
        Intent intent = new Intent(activity, StartupActivity.class);
        if (clearTask) {
            // NEW_TASK combined with CLEAR_TASK empties the back stack, so Back cannot return to a
            // screen that needed the lost login.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a signed-in launch never shows the buttons.
        if (Words2Application.getPreferences().isLoggedIn()) {
            // Passes false because no sign-in happened during this launch. The guest and Google
            // paths pass true.
            openMainMenu(false);
            return;
        }
        setContentView(R.layout.activity_startup);
        signInHelper = new GoogleSignInHelper(this, this::onSignInDone, false);
        findViewById(R.id.guest_button).setOnClickListener(v -> playAsGuest());
        findViewById(R.id.google_button).setOnClickListener(v -> {
            // Both buttons stay disabled until onSignInDone re-enables them after a failed
            // sign-in, so a second attempt cannot start while one is running.
            setButtonsEnabled(false);
            signInHelper.startSignIn();
        });
    }

    private void playAsGuest() {
        setButtonsEnabled(false);
        // A guest login carries no credential, so the credential string is empty.
        Words2Application.getAsyncManager().login("", AuthenticationTypeDto.GUEST,
                new ErrorHandler<AuthResponse<UserDto>>(this, this::onGuestCreated) {
                    @Override
                    public void onError(ApiError error) {
                        setButtonsEnabled(true);
                        super.onError(error);
                    }
                });
    }

    private void onGuestCreated(AuthResponse<UserDto> response) {
        Preferences prefs = Words2Application.getPreferences();
        prefs.setServerAuthToken(response.token);
        prefs.setUserId(response.value.id);
        prefs.setUserName(response.value.name);
        // A guest has no e-mail, so any address kept from an earlier account is cleared.
        prefs.setUserEmail(null);
        openMainMenu(true);
    }

    /** Runs on every end of the Google sign-in, failed or not (sometimes more than once). */
    private void onSignInDone() {
        // Since this callback can run more than once, a screen that is already finishing ignores
        // later calls instead of opening the main menu twice.
        if (isFinishing()) {
            return;
        }
        // Success is read from the stored login, because this callback receives no result.
        if (Words2Application.getPreferences().isLoggedIn()) {
            openMainMenu(true);
        } else {
            setButtonsEnabled(true);
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        findViewById(R.id.guest_button).setEnabled(enabled);
        findViewById(R.id.google_button).setEnabled(enabled);
    }

    private void openMainMenu(boolean signedIn) {
        Pair<Long, String> room = RoomShareHelper.parseRoomLink(getIntent());
        // A null first value means the intent holds no room link. A user link overrides a room
        // link, so an intent carrying both opens the profile target.
        MenuTarget target = room.first == null ? null : new MenuTarget(MenuTarget.TargetType.ROOM, room.first, room.second);
        Long userId = ShareIntentFactory.parseUserLink(getIntent());
        if (userId != null) {
            target = new MenuTarget(MenuTarget.TargetType.USER, userId, null);
        }
        MainMenuActivity.start(this, signedIn, target);
        // Finished so this screen does not stay beneath the main menu.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // signInHelper is null on the already-signed-in path. Only the request code and data are
        // passed on, not the result code.
        if (signInHelper != null) {
            signInHelper.onActivityResult(requestCode, data);
        }
    }
}
