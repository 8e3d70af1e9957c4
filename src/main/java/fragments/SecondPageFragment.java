package fragments;

import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;

/**
 * Page 2 of the main menu: the SCORE leaderboard, WEEK.
 */
public class SecondPageFragment extends LeaderboardPageFragment {
    public SecondPageFragment() {
        super(LeaderboardTypeDto.SCORE, LeaderboardTimeRangeDto.WEEK, false);
    }
}
