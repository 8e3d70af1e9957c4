package fragments;

import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;

/**
 * Page 4 of the main menu: the RATING leaderboard, ALL_TIME.
 */
public class FourthPageFragment extends LeaderboardPageFragment {
    public FourthPageFragment() {
        super(LeaderboardTypeDto.RATING, LeaderboardTimeRangeDto.ALL_TIME, false);
    }
}
