/*
 * Feeds the game-over pager three pages: position 0 replay, 1 results, 2 overall. The constructor
 * gets each fragment from the FragmentManager through findOrCreateFragment and hands it the letter
 * grid. It then keeps that fragment for the adapter's lifetime, so the activity reaches the same
 * instances through the getters. updateResult and resetFragments push changes to the pages.
 */
package words2.gui.android.activity.gameover;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import words2.gui.android.activity.gameover.overall.OverallFragment;
import app.gameover.results.GameOverResultsFragment;
import app.util.VisibilityAwareFragment;

import words2.common.dto.GameResultDto;
import words2.common.dto.LetterGridDto;
import words2.gui.android.activity.gameover.replay.ReplayFragment;

class GameOverFragmentAdapter
extends FragmentPagerAdapter {
    private final OverallFragment overallFragment;
    private final GameOverResultsFragment resultsFragment;
    private final ReplayFragment replayFragment;
    /**
     * True for a game with opponents. getCount then returns 2, so the overall page at position 2
     * is never shown, although it is still obtained and given the grid.
     */
    private final boolean twoTabs;

    @SuppressLint(value={"ResourceType"})
    GameOverFragmentAdapter(FragmentManager fragmentManager, LetterGridDto letterGridDto, boolean twoTabs) {
        super(fragmentManager);
        this.twoTabs = twoTabs;
        this.replayFragment = VisibilityAwareFragment.findOrCreateFragment(fragmentManager, ReplayFragment.class);
        this.resultsFragment = VisibilityAwareFragment.findOrCreateFragment(fragmentManager, GameOverResultsFragment.class);
        this.overallFragment = VisibilityAwareFragment.findOrCreateFragment(fragmentManager, OverallFragment.class);
        this.replayFragment.setLetterGrid(letterGridDto);
        this.resultsFragment.setLetterGrid(letterGridDto);
        if (this.overallFragment != null) {
            this.overallFragment.setLetterGrid(letterGridDto);
        }
    }

    /**
     * Positions outside 0 to 2 throw IllegalArgumentException; the activity's tab indexes rely on
     * this order.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                return this.replayFragment;
            }
            case 1: {
                return this.resultsFragment;
            }
            case 2: {
                return this.overallFragment;
            }
        }
        throw new IllegalArgumentException();
    }

    @Keep
    public ReplayFragment getReplayFragment() {
        return this.replayFragment;
    }

    public OverallFragment getOverallFragment() {
        return this.overallFragment;
    }

    public GameOverResultsFragment getResultsFragment() {
        return this.resultsFragment;
    }

    /**
     * Called after a rewarded ad: the overall page refreshes and the replay page returns to its
     * timeline.
     */
    void resetFragments() {
        this.overallFragment.refresh();
        this.replayFragment.showTimeline();
    }

    @Override
    public int getCount() {
        return this.twoTabs ? 2 : 3;
    }

    void updateResult(GameResultDto resultDto) {
        this.replayFragment.setGameResult(resultDto);
        this.resultsFragment.setGameResult(resultDto);
        if (this.overallFragment != null) {
            this.overallFragment.setGameResult(resultDto);
        }
    }

}
