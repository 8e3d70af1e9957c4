/*
 * Signs the user in with a Google account and then logs in to, or creates an account on, the game
 * server with the Google ID token. startSignIn opens the Google sign-in screen, and the host
 * activity must pass its result back through onActivityResult. A successful server reply is stored
 * in the preferences by storeUser, which then either runs onDone or first restores the server-side
 * settings. A failed server call instead connects the API client, and once it is connected the
 * registered callbacks sign out of Google and run onDone. The createAccount flag chosen at
 * construction decides both the server call and whether the preferences are cleared on that
 * sign-out.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;

import app.api.AuthResponse;
import app.async.ApiError;
import app.async.ErrorHandler;

import words2.common.dto.AuthenticationTypeDto;
import words2.common.dto.ExceptionTypeDto;
import words2.common.dto.UserDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;

public class GoogleSignInHelper {

	/**
	 * onActivityResult only reacts to this request code; results for any other code are ignored.
	 */
	private static final int RC_SIGN_IN = 9001;
	private final Activity activity;
	private final Runnable onDone;
	private final boolean createAccount;
	private final GoogleApiClient apiClient;
	private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;

	public GoogleSignInHelper(FragmentActivity activity, Runnable onDone, boolean createAccount) {
		this.activity = activity;
		this.onDone = onDone;
		this.createAccount = createAccount;
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder().requestEmail().requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").build();
		// enableAutoManage ties the client's connection to the activity's lifecycle; connection
		// failures are only logged by onConnectionFailed.
		apiClient = new GoogleApiClient
			.Builder(activity)
			.enableAutoManage(activity, this::onConnectionFailed)
			.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
			.build();

		// Once connected again, sign out of Google and report completion
		connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(@Nullable Bundle bundle) {
				// After a failed login the stored user data is wiped, while a failed account
				// creation keeps the user who was already signed in.
				if (!createAccount) {
					Words2Application.getPreferences().clearAll();
				}
				// Unregistering first means a later reconnect() does not sign out again or run
				// onDone a second time.
				apiClient.unregisterConnectionCallbacks(connectionCallbacks);
				// The Google sign-out needs a connected client, which is why it waits for
				// onConnected and is not called directly from the error handlers.
				Auth.GoogleSignInApi.signOut(apiClient);
				onDone.run();
			}

			@Override
			public void onConnectionSuspended(int cause) {

			}
		};
	}

	/**
	 * On success, the account goes to the server. On failure, onDone runs, and a snackbar is added
	 * only when the user did not cancel and the status code is at most 19; for example, a canceled
	 * result or code 20 shows nothing, while code 7 shows the snackbar.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			Log.i("SIGNIN", "success");
			Log.i("INFO", "" + acct.getDisplayName());
			Log.i("INFO", "" + acct.getEmail());
			Log.i("INFO", "" + acct.getId());
			authenticate(acct);
		} else {
			Log.i("SIGNIN", "failed");
			onDone.run();
			if (!(result.getStatus().isCanceled() || result.getStatus().getStatusCode() > 19)) {
				Words2Application.getUiHelper().showSnackbarResId(activity.findViewById(R.id.snackbar_frame), R.string.google_signin_failed, Snackbar.LENGTH_SHORT);
			}
		}
	}

	private void authenticate(GoogleSignInAccount acct) {
		if (createAccount) {
			// The server receives the Google ID token and GOOGLE as the authentication type, and
			// its reply carries our own auth token and user.
			Words2Application.getAsyncManager().createAccount(acct.getIdToken(), AuthenticationTypeDto.GOOGLE, new ErrorHandler<AuthResponse<UserDto>>(activity, response -> onAccountCreated(acct, response)) {
				@Override
				public void onError(ApiError error) {
					// The client is connected before onDone so that the sign-out callback runs
					// once the connection is up. Already-used accounts get their own message, and
					// other errors go to the default handling.
					connectClient();
					notifyDone();
					if (error.getType() == ExceptionTypeDto.ACCOUNT_ALREADY_USED) {
						Words2Application.getUiHelper().showSnackbarResId(activity.findViewById(R.id.snackbar_frame), R.string.account_already_used, Snackbar.LENGTH_SHORT);
						hideProgress();
					} else {
						super.onError(error);
					}
				}

				@Override
				protected boolean canRetry() {
					return false;
				}
			});
		} else {
			Words2Application.getAsyncManager().login(acct.getIdToken(), AuthenticationTypeDto.GOOGLE, new ErrorHandler<AuthResponse<UserDto>>(activity, response -> onAccountLoggedIn(acct, response)) {
				@Override
				public void onError(ApiError error) {
					connectClient();
					notifyDone();
					super.onError(error);
				}

				@Override
				protected boolean canRetry() {
					return false;
				}
			});
		}
	}

	/**
	 * The result comes back to the activity's onActivityResult with RC_SIGN_IN, so the activity
	 * must forward it to this helper.
	 */
	public void startSignIn() {
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
		activity.startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * The callbacks are registered before connecting so that onConnected, and with it the
	 * sign-out, fires for this connection.
	 */
	public void connectClient() {
		apiClient.registerConnectionCallbacks(connectionCallbacks);
		apiClient.connect();
	}

	private void storeUser(AuthResponse<UserDto> response, GoogleSignInAccount acct) {
		Words2Application.getPreferences().setServerAuthToken(response.token);
		Words2Application.getPreferences().setUserId(response.value.id);
		Words2Application.getPreferences().setUserName(response.value.name);
		// The email comes from the Google account, while the id, name and token come from the
		// server reply.
		Words2Application.getPreferences().setUserEmail(acct.getEmail());
		Log.i("USER", response.value.id + " = " + response.value.name);
		// A login brings back the settings the server keeps for the account before going on; a
		// created (linked) account keeps the user and the settings it has.
		if (createAccount) {
			onDone.run();
		} else {
			restoreSettings();
		}
	}

	/**
	 * After a login: applies the settings the server keeps for the user (GET /users/{id}), then
	 * runs onDone, also when they could not be loaded.
	 */
	private void restoreSettings() {
		// Loads the stored user id that storeUser has just written, so this has to run after the
		// preferences are set.
		Words2Application.getAsyncManager().loadUser(Words2Application.getPreferences().getUserId(), new ErrorHandler<>(activity, true, user -> {
			Words2Application.getPreferences().applySettings(user.settings);
			onDone.run();
		}) {
			@Override
			public void onError(ApiError error) {
				super.onError(error);
				onDone.run();
			}
		});
	}

	private void notifyDone() {
		onDone.run();
	}

	private void onAccountCreated(GoogleSignInAccount acct, AuthResponse<UserDto> response) {
		storeUser(response, acct);
	}

	private void onAccountLoggedIn(GoogleSignInAccount acct, AuthResponse<UserDto> response) {
		storeUser(response, acct);
	}

	private void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.e("CONN", "CONN ERROR! " + connectionResult);
	}

	/**
	 * Only RC_SIGN_IN is handled, and the result is read from the returned intent data.
	 */
	public void onActivityResult(int requestCode, Intent data) {
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}

	/**
	 * Connects without registering the callbacks, so unlike connectClient it does not sign out or
	 * run onDone.
	 */
	public void reconnect() {
		apiClient.connect();
	}

	public void disconnect() {
		apiClient.disconnect();
	}
}
