package app.leaderboard;

import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;

public class LeaderboardUtils {
    /** The key a leaderboard is stored under, e.g. "SCORE_TODAY". */
    public static String leaderboardKey(LeaderboardTypeDto type, LeaderboardTimeRangeDto timeRange) {
        return type.name() + "_" + timeRange.name();
    }
}
