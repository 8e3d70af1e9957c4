/*
 * Runs the screen shown after a game: it sends the player's solution, gets the server's
 * GameResultDto and fills three pager pages (replay, results, overall) with it and with
 * leaderboard, score distribution and word statistics. The launch data is a GameOverState that
 * getArgs reads lazily from the intent. onCreateOptionsMenu and retryCheck start the submission
 * through submitWhenReady, which waits for a page's progress bar. GameResultCallback hands the
 * answer to onGameResult, which stores it, enables the tabs and updates the adapter. The builder
 * classes merge server data with this game's plays, and the result, distribution and statistics
 * are kept across recreation in the saved state.
 */
package words2.gui.android.activity.gameover;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import app.ads.AdManager;
import app.async.ErrorHandler;
import ui.ActivityCallbacks;
import app.activity.BaseActivity;
import app.ui.ActivityTheme;
import config.AdPolicy;
import app.core.AdGatedActivity;
import app.core.IntentKeys;
import app.gameover.model.GameWordSets;
import app.beldevo.TabViewPagerSync;
import app.util.PlainAnimatedBackground;
import app.util.PrivacyConsentHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import words2.common.dto.GameResultDto;
import words2.common.dto.GameSolutionDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.LetterGridScoreDistributionDto;
import words2.common.dto.LetterGridWordsStatisticsDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.dict.DictionaryActivity;
import words2.gui.android.util.ToolbarGeneratedBackgroundView;
import words2.gui.android.view.AdvancedProgressBar;
import words2.gui.android.view.DisableableViewPager;
import words2.gui.android.view.TabLayoutUtils;
import words2.gui.android.view.ToolbarController;

public class GameOverActivity
extends BaseActivity
implements ActivityCallbacks, AdGatedActivity {
    private DisableableViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Null until the server's result arrives. While it is null, openDictionary does nothing and
     * submitSolution may send; once it is set, submitSolution and onGameResult return early.
     */
    private GameResultDto result;
    /**
     * Built once from the launch data and reused, so every resend carries the same solution; a
     * non-null value also marks that a submission was started.
     */
    private GameSolutionDto solution;
    private LetterGridScoreDistributionDto scoreDistribution;
    protected GameOverFragmentAdapter adapter;
    private AdManager adController;
    private RewardedAdListener rewardedAdListener;
    private TabViewPagerSync tabController;
    private GameOverState args;
    private ToolbarController loadingView;
    private LetterGridWordsStatisticsDto wordsStatistics;

    /**
     * A null answer leaves the results fragment's statistics as they were; otherwise
     * WordStatsBuilder combines the server statistics with this game's plays.
     */
    private void loadWordsStatistics(LetterGridWordsStatisticsDto letterGridWordsStatisticsDto) {
        if (letterGridWordsStatisticsDto != null) {
            this.setWordsStatistics(new WordStatsBuilder(this.result, letterGridWordsStatisticsDto).compute());
        }
    }

    /**
     * Returns false as written, so onCreate skips configuring the rewarded ad and isReplayLocked
     * returns false.
     */
    public boolean isRewardedAdEnabled() {
        return false;
    }

    /**
     * Needs launch data with a game play. Nothing is sent once a result is stored; without force
     * only the first call sends, and with force the stored solution is sent again.
     * setResultDto(null) sets the activity result without an extra before the request goes out. A
     * live game goes through finishLiveGame with its room id and shows the progress bar, which
     * onGameResult hides; a solo game uses submitSolution. Both answers go to GameResultCallback.
     */
    private void submitSolution(boolean force) {
        if (this.getArgs() != null && this.getArgs().getGamePlay() != null) {
            if (this.result != null) {
                return;
            }
            if (!force && this.solution != null) {
                return;
            }
            if (this.solution == null) {
                this.solution = new GameSolutionDto(this.getArgs().getGameId(), this.getArgs().getGamePlay(), new ArrayList<>(this.getArgs().getUnacceptedWords()));
            }
            this.setResultDto(null);
            if (this.hasOpponents()) {
                this.getProgressBar().show();
                Words2Application.getAsyncManager().finishLiveGame(this.getArgs().getRoomId(), this.solution, new GameResultCallback(this));
            } else {
                Words2Application.getAsyncManager().submitSolution(this.solution, new GameResultCallback(this));
            }
        }
    }

    /**
     * The progress bar comes from a pager fragment and may still be null; while it is, the check
     * repeats every second on the current thread's looper. Because submitSolution is called with
     * false, repeated calls (one per menu rebuild) send nothing after the first.
     */
    private void submitWhenReady() {
        if (this.getProgressBar() == null) {
            new Handler().postDelayed(() -> this.submitWhenReady(), 1000);
        } else {
            this.submitSolution(false);
        }
    }

    /**
     * Feedback is sent only when at least one of the two word sets is non-empty. The marks on
     * accepted words are kept as removed words, those on unaccepted words as added words.
     */
    private void submitWordSets() {
        Set<String> addAccepted = Words2Application.getPreferences().getRemovedWords();
        Set<String> addUnaccepted = Words2Application.getPreferences().getAddedWords();
        if (!(addAccepted.isEmpty() && addUnaccepted.isEmpty())) {
            // The handler is given onWordsSubmitted, which clears the stored marks and thanks the
            // user.
            Words2Application.getAsyncManager().submitWordFeedback(this.getArgs().getGameId(), this.getLanguage(), addAccepted, addUnaccepted, new ErrorHandler<Void>(this, this::onWordsSubmitted));
        }
    }

    /**
     * The field keeps whatever is passed, null included, so onSaveInstanceState stores it; only a
     * non-null value is pushed to the overall fragment.
     */
    private void setScoreDistribution(LetterGridScoreDistributionDto letterGridScoreDistributionDto) {
        this.scoreDistribution = letterGridScoreDistributionDto;
        if (this.scoreDistribution != null) {
            this.adapter.getOverallFragment().setScoreDistribution(this.scoreDistribution);
        }
    }

    /**
     * Same pattern as setScoreDistribution, for the results fragment.
     */
    private void setWordsStatistics(LetterGridWordsStatisticsDto letterGridWordsStatisticsDto) {
        this.wordsStatistics = letterGridWordsStatisticsDto;
        if (this.wordsStatistics != null) {
            this.adapter.getResultsFragment().setStatistics(this.wordsStatistics);
        }
    }

    /**
     * Tab 1 (results) is never changed here and stays enabled. Tab 0 (replay) follows visible, and
     * tab 2 (overall) is enabled only for a game without opponents, where the adapter has that
     * page.
     */
    private void setTabsVisible(boolean visible) {
        TabLayoutUtils.setTabEnabled(this.tabLayout, 0, visible);
        TabLayoutUtils.setTabEnabled(this.tabLayout, 2, visible && !this.hasOpponents());
        this.tabController.setEnabledState(visible);
    }

    /**
     * Result code 2002 is set in both cases; the "gameResult" extra is added only for a non-null
     * result. Because start uses FLAG_ACTIVITY_FORWARD_RESULT, this result goes back to the
     * activity that started the caller for a result. Tabs are enabled once a result exists and are
     * never disabled here.
     */
    private void setResultDto(GameResultDto resultDto) {
        this.result = resultDto;
        if (resultDto == null) {
            this.setResult(2002);
        } else {
            Intent intent = new Intent();
            intent.putExtra("gameResult", resultDto);
            this.setResult(2002, intent);
        }
        if (resultDto != null) {
            this.setTabsVisible(true);
        }
    }

    /**
     * Tabs are added in the order replay, results, overall, which must match the adapter's
     * positions 0, 1 and 2. An offscreen limit of 2 keeps all three pages' views alive while tabs
     * switch. The tabs start disabled until a result arrives.
     */
    private void setupTabs() {
        this.tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.tab_selector));
        this.tabLayout.setTabIconTintResource(R.color.tab_selector);
        this.tabLayout.setBackgroundColor(-12434878);
        this.tabLayout.setSelectedTabIndicatorColor(-12434878);
        this.tabLayout.setTabRippleColor(ColorStateList.valueOf(-9079435));
        this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        this.adapter = new GameOverFragmentAdapter(this.getSupportFragmentManager(), this.getArgs().getLetterGrid(), this.hasOpponents());
        TabLayout.Tab tab = this.tabLayout.newTab();
        tab.setText(R.string.replay);
        tab.setIcon(R.drawable.ic_fast_forward);
        this.tabLayout.addTab(tab);
        tab = this.tabLayout.newTab();
        tab.setText(R.string.results);
        tab.setIcon(R.drawable.ic_cup);
        this.tabLayout.addTab(tab);
        tab = this.tabLayout.newTab();
        tab.setText(R.string.overall);
        tab.setIcon(R.drawable.ic_reorder);
        this.tabLayout.addTab(tab);
        TabLayoutUtils.shrinkTabMargins(this.tabLayout);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setOffscreenPageLimit(2);
        // The adapter must exist before this point, since the sync object is built on it.
        this.tabController = new TabViewPagerSync(this.viewPager, this.tabLayout, this.adapter, 1, tabIndex -> this.onTabChanged(tabIndex));
        this.setTabsVisible(false);
    }

    private void showFeedbackSnackbar() {
        Words2Application.getUiHelper().showSnackbarResId(this.findViewById(R.id.snackbar_frame), R.string.thanks_for_feedback, Snackbar.LENGTH_SHORT);
    }

    /**
     * Skipped when isNotTestLab is false. gamesPlayed already counts this game, because
     * onGameResult increments it first. With an interval of 2 the ad loads when the count is 1, 3,
     * 5 and so on; with 3, at 2, 5, 8.
     */
    private void maybeShowInterstitial() {
        if (!Words2Application.getPreferences().isNotTestLab()) {
            return;
        }
        int adInterval = this.getAdInterval();
        if (Words2Application.getPreferences().getGamesPlayed() % adInterval == adInterval - 1) {
            this.adController.loadInterstitial(R.string.admob_ad_unit_id_gameover_interstitial, 0);
        }
    }

    /**
     * The forward-result flag is why the intent goes through startActivity; the state is stored
     * under the same key getArgs reads.
     */
    public static void start(Activity activity, GameOverState gameOverState) {
        Intent intent = new Intent(activity, GameOverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(IntentKeys.of(GameOverActivity.class), gameOverState);
        activity.startActivity(intent);
    }

    private void setLeaderboardItems(List<LeaderboardItemDto> leaderboardItemDtoList) {
        if (leaderboardItemDtoList != null) {
            this.adapter.getOverallFragment().setLeaderboard(leaderboardItemDtoList);
        }
    }

    /**
     * LeaderboardBuilder merges the server list with this game's robot opponents, using the stored
     * result.
     */
    private void setLeaderboard(List<LeaderboardItemDto> leaderboardItemDtoList) {
        this.setLeaderboardItems(new LeaderboardBuilder(this.result, leaderboardItemDtoList).compute());
    }

    /**
     * A grid of size 5 gives an interval of 2; any other size gives 3.
     */
    private int getAdInterval() {
        return this.getArgs().getLetterGrid().size != 5 ? 3 : 2;
    }

    private void loadScoreDistribution(LetterGridScoreDistributionDto letterGridScoreDistributionDto) {
        this.setScoreDistribution(new ScoreDistributionBuilder(this.result, letterGridScoreDistributionDto).compute());
    }

    /**
     * If no rewarded ad is loaded yet, the listener shows it from onLoaded once loading finishes.
     */
    public void showRewardedAd() {
        if (this.rewardedAdListener.isRewardedVideoLoaded()) {
            this.adController.showRewarded();
        } else {
            this.rewardedAdListener.requestShowWhenLoaded();
        }
    }

    /**
     * -1 means no tab is selected yet and is treated as the results tab.
     */
    private int getCurrentTab() {
        int currentTab = this.tabController.getSelectedPosition();
        return currentTab == -1 ? 1 : currentTab;
    }

    /**
     * Works only after a result. The found words are the keys of the result grid's
     * retrieveWordsWithCoords map, sent together with the launch data's unaccepted words.
     */
    public void openDictionary() {
        if (this.result == null) {
            return;
        }
        GameWordSets actualWordSet = new GameWordSets(this.getArgs().getGameId(), this.getLanguage(), new HashSet<String>(this.result.letterGrid.retrieveWordsWithCoords().keySet()), this.getArgs().getUnacceptedWords());
        DictionaryActivity.start(this, actualWordSet);
    }

    /**
     * Uses the bar of the page on screen: the overall page on tab 2, the results page otherwise,
     * tab 0 included.
     */
    @Override
    public AdvancedProgressBar getProgressBar() {
        if (this.getCurrentTab() == 2) {
            return this.adapter.getOverallFragment().getProgressBar();
        }
        return this.adapter.getResultsFragment().getProgressBar();
    }

    private void submitSolutionForced() {
        this.submitSolution(true);
    }

    /**
     * Late answers are ignored once a result is stored. A null result schedules a forced resend of
     * the stored solution after one second. The games-played count is incremented before
     * maybeShowInterstitial runs, so its modulus sees this game.
     */
    void onGameResult(GameResultDto resultDto) {
        if (this.result != null) {
            return;
        }
        if (resultDto == null) {
            new Handler().postDelayed(this::submitSolutionForced, 1000);
            return;
        }
        if (this.hasOpponents()) {
            this.getProgressBar().hide();
        }
        this.setResultDto(resultDto);
        Words2Application.getPreferences().incrementGamesPlayed();
        // getRatingDiff reads and clears the change not yet shown, so this adds to it.
        Words2Application.getPreferences().setRatingDiff(Words2Application.getPreferences().getRatingDiff() + resultDto.ratingDifference);
        this.adapter.updateResult(resultDto);
        this.maybeShowInterstitial();
    }

    private void onWordsSubmitted(Void v) {
        // Sent marks are cleared, so they are neither sent again nor shown on a later visit.
        Words2Application.getPreferences().clearWords();
        this.showFeedbackSnackbar();
    }

    /**
     * Rebuilding the menu makes onCreateOptionsMenu inflate the menu of the newly selected page.
     */
    private void onTabChanged(Integer tabIndex) {
        this.invalidateOptionsMenu();
    }

    /**
     * Called by RewardedAdListener after a reward, a failed load or an ad that did not start.
     */
    public void resumeAfterAd() {
        this.adapter.resetFragments();
    }

    /**
     * The two requests run independently and are keyed by the letter grid id. Each answer is
     * merged by its builder with this.result as it stands when the answer arrives.
     */
    public void loadLeaderboardAndScores() {
        if (this.getArgs() == null || this.getArgs().getGamePlay() == null) {
            return;
        }
        Words2Application.getAsyncManager().loadLeaderboard(this.getArgs().getLetterGrid().id, new ErrorHandler<List<LeaderboardItemDto>>(this, this::setLeaderboard));
        Words2Application.getAsyncManager().loadScoreDistribution(this.getArgs().getLetterGrid().id, new ErrorHandler<LetterGridScoreDistributionDto>(this, this::loadScoreDistribution));
    }

    public void showLoading() {
        this.loadingView.showToolbar();
    }

    /**
     * Runs on every resume. A solution already sent without a result is sent again, since a failed
     * submission of a game with opponents shows no Retry.
     */
    @Override
    protected void retryCheck() {
        if (this.solution != null) {
            this.submitSolution(true);
        } else {
            // With no solution yet, submission waits for the progress bar, as it does on first
            // start.
            this.submitWhenReady();
        }
    }

    /**
     * True in the STARTED and RESUMED states.
     */
    @Override
    public boolean isStarted() {
        return this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public GameConfig getGameConfig() {
        return new GameConfig(this.getArgs().getTimeLimit());
    }

    /**
     * The replay is locked only while rewarded ads are on and no credit is left to unlock it.
     */
    public boolean isReplayLocked() {
        return this.isRewardedAdEnabled() && Words2Application.getPreferences().getGameOverCredits() <= 0;
    }

    public LanguageDto getLanguage() {
        return this.getArgs().getLanguage();
    }

    public void loadWordsStats() {
        if (this.getArgs() == null || this.getArgs().getGamePlay() == null) {
            return;
        }
        Words2Application.getAsyncManager().loadWordsStatistics(this.getArgs().getLetterGrid().id, new ErrorHandler<LetterGridWordsStatisticsDto>(this, this::loadWordsStatistics));
    }

    public void hideLoading() {
        this.loadingView.hideToolbar();
    }

    /**
     * The intent extra is deserialized once and then cached. The value is null if the extra is
     * missing, which submitSolution and the load methods check.
     */
    public GameOverState getArgs() {
        if (this.args == null) {
            this.args = (GameOverState)this.getIntent().getSerializableExtra(IntentKeys.of(GameOverActivity.class));
        }
        return this.args;
    }

    /**
     * A room id marks a live game, played with opponents.
     */
    protected boolean hasOpponents() {
        return this.getArgs().getRoomId() != null;
    }

    /**
     * Request code 1111 triggers sending the word marks, whatever the result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1111) {
            this.submitWordSets();
        }
    }

    /**
     * The views must be found and the ad listener created before setupTabs builds the adapter and
     * tab sync on them. Rewarded ads are configured only when isRewardedAdEnabled is true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTheme.apply(this);
        this.setContentView(R.layout.activity_gameover);
        this.loadingView = new ToolbarController(this, true, false);
        ((ToolbarGeneratedBackgroundView)this.findViewById(R.id.title_image)).setup(new PlainAnimatedBackground(), 0.0f, null, null);
        this.tabLayout = this.findViewById(R.id.tabLayout);
        this.viewPager = this.findViewById(R.id.view_pager);
        this.adController = new PrivacyConsentHelper(this);
        this.rewardedAdListener = new RewardedAdListener(this);
        if (this.isRewardedAdEnabled()) {
            this.adController.configureRewarded(R.string.admob_ad_unit_id_gameover_rewarded, this.rewardedAdListener);
        }
        this.setupTabs();
        this.getWindow().setNavigationBarColor(-14606047);
    }

    /**
     * The current page supplies the menu, and a menu id of 0 means it has none. Every rebuild also
     * calls submitWhenReady, which sends only on the first call.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        GameOverFragment currentFragment = (GameOverFragment)this.adapter.getItem(this.getCurrentTab());
        int menuId = currentFragment.getMenuId();
        if (menuId != 0) {
            this.getMenuInflater().inflate(menuId, menu);
            currentFragment.setupMenu(menu);
        }
        this.submitWhenReady();
        return true;
    }

    /**
     * The current page sees every item first. The activity then handles the dictionary item and
     * Up, and passes the rest to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        GameOverFragment currentFragment = (GameOverFragment)this.adapter.getItem(this.getCurrentTab());
        currentFragment.onMenuItemChosen(item);
        int id = item.getItemId();
        if (id == R.id.edit_dictionary) {
            this.openDictionary();
            return true;
        }
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The keys match onSaveInstanceState. setResultDto re-enables the tabs and rewrites the
     * activity result, and a restored result makes later submitSolution calls return without
     * sending.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        this.setResultDto((GameResultDto)savedInstanceState.getSerializable("resultDto"));
        this.setScoreDistribution((LetterGridScoreDistributionDto)savedInstanceState.getSerializable("letterGridScoreDistributionDto"));
        this.setWordsStatistics((LetterGridWordsStatisticsDto)savedInstanceState.getSerializable("letterGridWordsStatisticsDto"));
        this.rewardedAdListener.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("resultDto", this.result);
        outState.putSerializable("letterGridScoreDistributionDto", this.scoreDistribution);
        outState.putSerializable("letterGridWordsStatisticsDto", this.wordsStatistics);
        this.rewardedAdListener.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Nothing is loaded while a rewarded ad is already loaded.
     */
    public void maybeShowAd() {
        if (this.rewardedAdListener.isRewardedVideoLoaded()) {
            return;
        }
        if (!(Words2Application.getPreferences().isNotTestLab() && !AdPolicy.isBlocked(this))) {
            this.adController.loadRewarded();
        } else {
            this.adController.loadInterstitial(R.string.admob_ad_unit_id_gameover_interstitial, 0);
        }
    }
}
