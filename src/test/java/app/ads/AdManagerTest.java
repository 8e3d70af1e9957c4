/*
 * Runs AdManager and its helpers on Robolectric activities. An interstitial loads only for a
 * started screen and is then held back by its interval. A rewarded ad passes its reward to the
 * callback and is used up. The personalised-ads preference decides the consent helper's flag. Each
 * test drains the main looper so queued ad callbacks have run before the asserts.
 */
package app.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.activity.BaseActivity;
import app.core.AdGatedActivity;
import app.util.PrivacyConsentHelper;
import app.util.RewardedAdHandler;

import words2.gui.android.R;
import words2.gui.android.Words2Application;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /** An app screen that gates interstitials on being started, as the profile and game-over screens do. */
    public static class GatedActivity extends BaseActivity implements AdGatedActivity {
    }

    /**
     * Reads the value stored under "interstitialTime" in the activity's own private preferences.
     * The default of 0 means nothing was recorded there.
     */
    private static long shownAt(GatedActivity activity) {
        return activity.getPreferences(Context.MODE_PRIVATE).getLong("interstitialTime", 0);
    }

    @Test
    public void interstitialShowsForStartedActivityOnlyAndKeepsItsInterval() {
        // Setting up, then pausing and stopping, leaves an activity that was created but is no
        // longer started, which the gate must refuse.
        ActivityController<GatedActivity> stopped = Robolectric.buildActivity(GatedActivity.class).setup().pause().stop();
        new AdManager(stopped.get(), false).loadInterstitial(R.string.admob_ad_unit_id_userprofile_interstitial, 0);
        // Runs everything queued on the main looper. Without this, a shown ad would not yet have
        // recorded its time.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shownAt(stopped.get()));

        ActivityController<GatedActivity> started = Robolectric.buildActivity(GatedActivity.class).setup();
        AdManager ads = new AdManager(started.get(), false);
        // True means a load was started. The second argument is the interval in seconds.
        assertTrue(ads.loadInterstitial(R.string.admob_ad_unit_id_userprofile_interstitial, 300));
        shadowOf(getMainLooper()).idle();
        assertTrue("shown and dismissed", shownAt(started.get()) > 0);
        // Within the 300 s interval no new load starts.
        assertFalse(ads.loadInterstitial(R.string.admob_ad_unit_id_userprofile_interstitial, 300));
    }

    @Test
    public void rewardedAdGrantsItsRewardToTheCallback() {
        GatedActivity activity = Robolectric.buildActivity(GatedActivity.class).setup().get();
        AdManager ads = new AdManager(activity, false);
        List<RewardItem> rewards = new ArrayList<>();
        // rewards::add collects each granted reward, so the list's size counts the grants.
        RewardedAdHandler<GatedActivity> handler = new RewardedAdHandler<>(activity, ads, rewards::add);
        ads.configureRewarded(R.string.admob_ad_unit_id_gameover_rewarded, handler);
        handler.show();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, rewards.size());
        assertFalse("used up", handler.isLoaded());
    }

    @Test
    public void consentGivesPersonalisedRequestsAndItsWithdrawalNonPersonalisedOnes() {
        GatedActivity activity = Robolectric.buildActivity(GatedActivity.class).setup().get();
        // Before the preference is set to false, the helper does not ask for non-personalised ads.
        assertFalse(new PrivacyConsentHelper(activity).nonPersonalizedAds);
        // commit writes synchronously, so the helper created on the next line already reads the
        // new value.
        Words2Application.getPreferences().getPreferences().edit()
                .putBoolean(activity.getString(R.string.personalized_ads_key), false).commit();
        assertTrue(new PrivacyConsentHelper(activity).nonPersonalizedAds);
    }
}
