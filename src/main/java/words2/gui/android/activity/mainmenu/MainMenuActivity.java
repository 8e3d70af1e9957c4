/*
 * Hosts the main menu for a logged-in user. A logged-out user is sent back to startup at once.
 * Otherwise it sets up the toolbar, the drawer and a five-page pager whose selected page is stored
 * as a leaderboard key and restored on the next start. On a fresh start it may open a room or
 * profile from the intent, then prompt for a name or warn a guest. The play button requests a game
 * from the server and launches it, staying disabled while the request runs. Result codes from
 * child activities decide whether to log out, refresh the pages or ask for a rating.
 */
package words2.gui.android.activity.mainmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.activity.BaseActivity;
import app.async.ApiError;
import app.async.ErrorHandler;
import app.beldevo.TabViewPagerSync;
import app.core.IntentKeys;
import app.leaderboard.LeaderboardUtils;
import app.util.DialogBuilder;
import app.util.GoogleSignInHelper;
import app.util.NameInputDialog;
import app.util.RatePrompt;
import app.util.RoomShareHelper;

import fragments.RankingPageFragment;


import words2.common.dto.GameDto;
import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;
import words2.common.dto.UserDto;
import words2.common.dto.UserTypeDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.game.InstantGameActivity;
import words2.gui.android.activity.startup.StartupActivity;
import words2.gui.android.activity.userprofile.UserProfileActivity;
import words2.gui.android.util.Preferences;
import words2.gui.android.view.DisableableViewPager;
import words2.gui.android.view.NavDrawerController;
import words2.gui.android.view.ToolbarController;

/**
 * The main menu: leaderboards and friends on five tabs, the drawer with the game settings, and the
 * play button that starts an instant game.
 */
public class MainMenuActivity extends BaseActivity {
    /** The tabs' titles and the keys under which the selected tab is stored, page by page. */
    private static final int[] TAB_TITLES = {R.string.tab_today, R.string.tab_week, R.string.tab_all_time, R.string.tab_rating, R.string.tab_friends};
    /**
     * Matched to TAB_TITLES by index. The stored key picks the initial page, and the selected
     * page's key is written back on each change.
     */
    private static final String[] PAGE_KEYS = {
            LeaderboardUtils.leaderboardKey(LeaderboardTypeDto.SCORE, LeaderboardTimeRangeDto.TODAY),
            LeaderboardUtils.leaderboardKey(LeaderboardTypeDto.SCORE, LeaderboardTimeRangeDto.WEEK),
            LeaderboardUtils.leaderboardKey(LeaderboardTypeDto.SCORE, LeaderboardTimeRangeDto.ALL_TIME),
            LeaderboardUtils.leaderboardKey(LeaderboardTypeDto.RATING, LeaderboardTimeRangeDto.ALL_TIME),
            "FRIENDS"};
    /**
     * Intent extra that tells onCreate the user has just signed in.
     */
    private static final String EXTRA_SIGNED_IN = "signedIn";

    private NavDrawerController navDrawer;
    private ToolbarController toolbar;
    private MainMenuPagerAdapter pagerAdapter;
    private FloatingActionButton fab;
    private GoogleSignInHelper linkHelper;
    /**
     * Blocks a second game request while one is running; it changes only through setFabDisabled.
     */
    private boolean fabDisabled;

    /**
     * @param signedIn the user has just signed in: the name prompt may show
     * @param target   a room or profile to open over the menu, or null
     */
    public static void start(Activity activity, boolean signedIn, MenuTarget target) {
        Intent intent = new Intent(activity, MainMenuActivity.class);
        intent.putExtra(EXTRA_SIGNED_IN, signedIn);
        // The target is stored under the class's own key, which onCreate reads back.
        if (target != null) {
            intent.putExtra(IntentKeys.of(MainMenuActivity.class), target);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences prefs = Words2Application.getPreferences();
        // This returns before setContentView, so no fields are set. That is why loadOnResume,
        // onPause and onBackPressed check for null.
        if (!prefs.isLoggedIn()) {
            toStartup();
            return;
        }
        setContentView(R.layout.activity_main_menu);
        toolbar = new ToolbarController(this, true, true);
        // Both drawer callbacks go to the same handler.
        navDrawer = new NavDrawerController(this, true, this::onGameSettingsChanged, this::onGameSettingsChanged);
        updateTitle();

        TabLayout tabLayout = findViewById(R.id.tabs);
        for (int title : TAB_TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        DisableableViewPager viewPager = findViewById(R.id.pager);
        pagerAdapter = new MainMenuPagerAdapter(getSupportFragmentManager());
        // Keeps all four other pages alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        viewPager.setAdapter(pagerAdapter);
        // An unknown or missing stored key gives indexOf -1, which is raised to the first page.
        int initialPage = Math.max(0, java.util.Arrays.asList(PAGE_KEYS).indexOf(prefs.getSelectedLeaderboard()));
        new TabViewPagerSync(viewPager, tabLayout, pagerAdapter, initialPage,
                index -> Words2Application.getPreferences().setSelectedLeaderboard(PAGE_KEYS[index]));

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> startInstantGame());

        // Runs only on a fresh creation, so recreating the activity does not open the target or
        // show the dialogs again.
        if (savedInstanceState == null) {
            openTarget((MenuTarget) getIntent().getSerializableExtra(IntentKeys.of(MainMenuActivity.class)));
            if (getIntent().getBooleanExtra(EXTRA_SIGNED_IN, false)) {
                // The name prompt can show only right after sign-in; the guest warning shows only
                // otherwise.
                if (prefs.shouldShowSetUserDialog()) {
                    new NameInputDialog(this, true).show(this::onNameChanged);
                }
            } else if (prefs.hasNoUserEmail() && prefs.shouldShowGuestWarning()) {
                showGuestWarning();
            }
        }
    }

    private void openTarget(MenuTarget target) {
        // A missing target or id leaves the menu as it is.
        if (target == null || target.id == null) {
            return;
        }
        if (target.type == MenuTarget.TargetType.ROOM) {
            // The name carries the room's password from a shared link.
            RoomShareHelper.joinRoom(this, target.id, target.name, true, false);
        } else if (target.type == MenuTarget.TargetType.USER) {
            // The profile is opened as a human user built from the target's id and name.
            UserProfileActivity.launch(this, new UserDto(target.id, target.name, UserTypeDto.HUMAN), true, null);
        }
    }

    /**
     * Language or grid size changed in the drawer: the title and the per-language boards follow,
     * and the server keeps the user's settings.
     */
    private void onGameSettingsChanged() {
        updateTitle();
        pagerAdapter.refreshAll();
        Preferences prefs = Words2Application.getPreferences();
        // Errors from the save go through ErrorHandler; success does nothing.
        Words2Application.getAsyncManager().saveSettings(prefs.getUserId(), prefs.getSettings(), new ErrorHandler<>(this, true, done -> { }));
    }

    private void updateTitle() {
        Preferences prefs = Words2Application.getPreferences();
        toolbar.setTitle(Words2Application.getUiHelper().describeGame(prefs.getGameLanguage(), prefs.getGameFieldSize()));
    }

    private void showGuestWarning() {
        new DialogBuilder(this)
                .setTitle(R.string.guest_account)
                .setMessage(R.string.guest_warning_message)
                .setPositiveButton(R.string.link_google_account, (d, w) -> linkGoogleAccount())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void linkGoogleAccount() {
        // Kept in a field because onActivityResult must forward the sign-in result to it; its
        // callback reloads the drawer's user info.
        linkHelper = new GoogleSignInHelper(this, navDrawer::refreshUserInfo, true);
        linkHelper.startSignIn();
    }

    private void onNameChanged() {
        navDrawer.refreshUserInfo();
        // Every page shows the user's own name again after a change; each page is cast to
        // RankingPageFragment.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ((RankingPageFragment) pagerAdapter.getItem(i)).refreshSelfName();
        }
    }

    /** Asks the server for a game in the stored language, size and time limit, then plays it. */
    private void startInstantGame() {
        if (fabDisabled) {
            return;
        }
        // Disabled before the request and enabled again in playGame on success or in onError on
        // failure, so further taps are ignored while the request runs.
        setFabDisabled(true);
        Preferences prefs = Words2Application.getPreferences();
        Words2Application.getAsyncManager().createGame(prefs.getGameLanguage(), prefs.getGameTimeLimit(), prefs.getGameFieldSize(),
                prefs.isGamePlayerIntro(), new ErrorHandler<GameDto>(this, this::playGame) {
                    @Override
                    public void onError(ApiError error) {
                        setFabDisabled(false);
                        // The button comes back before the error is handled, so the user can try
                        // again.
                        super.onError(error);
                    }
                });
    }

    private void playGame(GameDto game) {
        setFabDisabled(false);
        InstantGameActivity.start(this, game);
    }

    private void setFabDisabled(boolean disabled) {
        fabDisabled = disabled;
        fab.setEnabled(!disabled);
    }

    /** True while the play button's request runs: list rows ignore taps meanwhile. */
    public boolean isFabDisabled() {
        return fabDisabled;
    }

    @Override
    protected void loadOnResume() {
        // navDrawer is null when onCreate sent the user to startup.
        if (navDrawer != null) {
            navDrawer.refreshUserInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pagerAdapter != null) {
            // Both the first page and the other pages are paused when the menu leaves the
            // foreground.
            pagerAdapter.pauseFirstPage();
            pagerAdapter.pauseOtherPages();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navDrawer.openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open drawer; only when the drawer is closed does back leave
        // the menu.
        if (navDrawer == null || !navDrawer.closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the result codes are handled, so a pending account link gets its
        // sign-in result.
        if (linkHelper != null) {
            linkHelper.onActivityResult(requestCode, data);
        }
        // Child activities report what happened through the result code; the request code is not
        // checked.
        switch (resultCode) {
            case 1002: // logged out
            case 1004: // own account deleted
                // Stored preferences are cleared before returning to startup, so the user starts
                // over logged out.
                Words2Application.getPreferences().clearAll();
                toStartup();
                break;
            case 1005: // name changed
                onNameChanged();
                break;
            case 1003: // another player's account deleted
            case 1006: // friends or room changed
            case 2003: // live game left
                pagerAdapter.refreshAll();
                break;
            case 2002: // game finished
                pagerAdapter.refreshAll();
                // A finished game also offers the rating prompt after the pages refresh.
                new RatePrompt(this).showRateDialog();
                break;
        }
    }

    private void toStartup() {
        // Finishing first removes the menu from the back stack, so pressing back in startup does
        // not return to it.
        finish();
        StartupActivity.start(this, true);
    }
}
