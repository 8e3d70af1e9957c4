/*
 * Routes the outcome of an asynchronous API request to the screen that started it. A successful
 * result passes through a wrapper that hides the progress bar before handing the value on. An
 * error is logged, the progress bar is hidden, and the error's type and HTTP status pick the user
 * feedback: a snackbar, an update prompt, or a return to the startup screen. setRequest must be
 * called before retry or request logging can use the stored request. Subclasses adjust the outcome
 * through onNotFound, handleOtherError and canRetry.
 */
package app.async;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.Objects;

import words2.gui.android.comm.request.AbstractJsonRequest;
import api.NetworkException;

import app.common.ValueListener;

import app.log.Logger;

import ui.ActivityCallbacks;

import app.util.BrowserLauncher;

import words2.common.dto.ExceptionTypeDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.startup.StartupActivity;
import words2.gui.android.view.AdvancedProgressBar;

/**
 * The progress bar is looked up only once, in the constructor, and stays null when the handler is
 * quiet.
 */
public class ErrorHandler<T> implements ErrorListener {
    protected final boolean quiet;
    protected final ValueListener<T> callback;
    protected final Activity activity;
    protected AdvancedProgressBar progressBar;
    protected AbstractJsonRequest<T> request;

    public ErrorHandler(Activity activity, ValueListener<T> callback) {
        this(activity, false, callback);
    }

    /**
     * A quiet handler never looks up a progress bar, so showProgress and hideProgress do nothing
     * for it.
     */
    public ErrorHandler(Activity activity, boolean quiet, ValueListener<T> callback) {
        Objects.requireNonNull(activity);
        this.activity = activity;
        this.quiet = quiet;
        if (!quiet) {
            if (activity instanceof ActivityCallbacks) {
                progressBar = ((ActivityCallbacks) activity).getProgressBar();
            } else {
                progressBar = activity.findViewById(R.id.progress);
            }
        }
        // Callers receive the wrapper rather than their own listener, so every success first
        // checks the activity and hides the progress bar.
        this.callback = new CallbackWrapper(callback);
    }

    void setRequest(AbstractJsonRequest<T> request) {
        this.request = request;
    }

    public ValueListener<T> getCallback() {
        return callback;
    }

    @Override
    public void onError(ApiError error) {
        if (request != null) {
            if (error.exception != null && error.exception.response != null) {
                Logger.e("NET", "Error: " + request.getClass().getSimpleName() + " - " + error + "(" + error.exception.response.code + ")");
            } else {
                Logger.e("NET", "Error: " + request.getClass().getSimpleName() + " - " + error);
            }
        }
        hideProgress();
        switch (error.type) {
            case NETWORK_ACCESS_DENIED:
                showError(R.string.network_access_denied, error);
                return;
            case NO_NETWORK:
            case OTHER:
                showError(R.string.network_error, error);
                return;
            case SERVER_ERROR_RESPONSE:
                // An authentication failure clears all stored preferences and leaves the screen,
                // whatever HTTP code came back.
                if (error.getType() == ExceptionTypeDto.AUTHENTICATION_ERROR) {
                    Words2Application.getPreferences().clearAll();
                    returnToStartup();
                    return;
                }
                switch (error.exception.response.code) {
                    case HttpURLConnection.HTTP_GONE:
                        showUpdatePrompt();
                        return;
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                        showServiceUnavailable(error);
                        return;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        onNotFound(error);
                        return;
                    default:
                        if (error.getType() == ExceptionTypeDto.GAME_IN_PROGRESS) {
                            // The details data must parse as a long, and the value is divided by
                            // 1000 before formatting: "90000" becomes 90.
                            showGameInProgress(Long.parseLong(error.details.getData()) / 1000);
                            return;
                        }
                        // When a subclass returns true, it has already handled the error and the
                        // generic server message is skipped.
                        if (!handleOtherError(error)) {
                            showError(R.string.server_error, error);
                        }
                        return;
                }
        }
    }

    protected void showGameInProgress(long timeLeft) {
        // The quiet flag is not checked here, so this snackbar appears even for quiet handlers.
        String msg = activity.getString(R.string.game_in_progress, timeLeft);
        Words2Application.getUiHelper().showSnackbar(activity.findViewById(R.id.snackbar_frame), msg, Snackbar.LENGTH_LONG, 0, null, null);
    }

    protected View getSnackbarView() {
        return activity.findViewById(R.id.snackbar_frame);
    }

    protected void hideProgress() {
        if (progressBar != null) progressBar.hide();
    }

    protected void onNotFound(ApiError error) {
    }

    protected void showError(int errorMessageId, ApiError error) {
        showErrorSnackbar(errorMessageId, error, Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Returning false swaps the retry button for an OK label with no action.
     */
    protected boolean canRetry() {
        return true;
    }

    protected void showErrorSnackbar(int errorMessageId, final ApiError error, int length) {
        // Only this path honours the quiet flag. The last argument supplies a callback that copies
        // the error details.
        if (!quiet) Words2Application.getUiHelper().showSnackbarWithAction(
                getSnackbarView(),
                errorMessageId,
                length,
                canRetry() ? R.string.retry_request : R.string.ok,
                canRetry() ?  this::retryRequest : null,
                () -> copyError(error));
    }

    protected void retryRequest() {
        // The same request object is sent again with this handler as its listener, so a further
        // failure returns through onError.
        Words2Application.getAsyncManager().execute(request, this);
    }

    protected boolean handleOtherError(ApiError error) {
        return false;
    }

    private void copyError(ApiError error) {
        copyErrorToClipboard(error.exception);
    }

    private void copyErrorToClipboard(NetworkException err) {
        // Create an exception stack trace
        StringWriter writer = new StringWriter();
        err.printStackTrace(new PrintWriter(writer));

        // Put it in the clip
        String text = Words2Application.getPreferences().getDebugInfo() + "\n\r";
        text += writer.toString();
        ClipboardManager clipboard = (ClipboardManager)
                Words2Application.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // A null clipboard service means nothing is copied and no toast is shown.
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("Error", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, "-=(@!#${~}$#!@)=-", Toast.LENGTH_SHORT).show();
        }
    }

    private void showUpdatePrompt() {
        // Shown without a quiet check, and it stays up until the user acts or dismisses it.
        Words2Application.getUiHelper().showSnackbarWithAction(
            getSnackbarView(),
            R.string.update_is_available,
            Snackbar.LENGTH_INDEFINITE,
            R.string.update_app,
            this::openStorePage,
            null);
    }

    private void openStorePage() {
        BrowserLauncher.launch(activity, R.string.browserNotFound);
    }

    private void showServiceUnavailable(ApiError error) {
        showError(R.string.service_unavailable, error);
    }

    protected void returnToStartup() {
        // The current activity is finished before StartupActivity is started from it.
        activity.finish();
        StartupActivity.start(activity, true);
    }

    void showProgress() {
        if (progressBar != null) progressBar.show();
    }

    private class CallbackWrapper implements ValueListener<T> {
        private final ValueListener<T> delegate;

        private CallbackWrapper(ValueListener<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onSuccess(T result) {
            // A result that arrives after the activity has begun finishing is dropped, and the
            // delegate is not called.
            if (activity.isFinishing()) return; // if screen is not visible anymore
            hideProgress();
            delegate.onSuccess(result);
        }
    }
}
