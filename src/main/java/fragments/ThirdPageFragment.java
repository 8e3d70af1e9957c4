package fragments;

import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;

/**
 * Page 3 of the main menu: the SCORE leaderboard, ALL_TIME.
 */
public class ThirdPageFragment extends LeaderboardPageFragment {
    public ThirdPageFragment() {
        super(LeaderboardTypeDto.SCORE, LeaderboardTimeRangeDto.ALL_TIME, false);
    }
}
