/*
 * Base callback for rewarded ads that serves as both the full-screen callback and the reward
 * listener, adding a two-second watchdog. startTimer is called before the ad is shown, and
 * onAdShowedFullScreenContent cancels the timer. If the timer expires first, onTimerElapsed runs
 * on the main thread.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.Timer;
import java.util.TimerTask;

public abstract class RewardCallback extends FullScreenContentCallback implements OnUserEarnedRewardListener {

  private Timer dismissTimer;
  @Override
  public void onAdShowedFullScreenContent() {
    if (dismissTimer != null) {
      dismissTimer.cancel();
    }
  }

  public void startTimer() {
    if (dismissTimer != null) {
      dismissTimer.cancel();
    }
    dismissTimer = new Timer();
    dismissTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        dismissTimer.cancel();
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // TimerTask runs on the Timer's background thread, so the subclass hook is posted to the
        // main looper.
        uiHandler.post(RewardCallback.this::onTimerElapsed);
      }
    }, 2000);
  }

  protected abstract void onTimerElapsed();

  protected abstract void onLoaded();

  public abstract void onLoadError(LoadAdError loadAdError);
}
