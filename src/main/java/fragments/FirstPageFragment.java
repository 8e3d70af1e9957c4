package fragments;

import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;

/**
 * Page 1 of the main menu: the SCORE leaderboard, TODAY.
 */
public class FirstPageFragment extends LeaderboardPageFragment {
    public FirstPageFragment() {
        super(LeaderboardTypeDto.SCORE, LeaderboardTimeRangeDto.TODAY, true);
    }

    /** After a game: the top board reloads and shows the own row's change. */
    public void refreshTop() {
        refresh();
    }
}
