/*
 * Scans a leaderboard for a user and returns the user's rank index together with the index of the
 * last jump in position numbers before that user.
 */
package app.util;

import java.util.List;

import app.common.Pair;
import words2.common.dto.LeaderboardItemDto;

public class LeaderboardRanks {

    public static Pair<Integer, Integer> findUserRank(final List<? extends LeaderboardItemDto> leaderboard,
                                                         final long userId) {
        int userRank = -1;
        int gap = -1;
        long prevPosition = -1;
        for (int i = 0; i < leaderboard.size(); i++) {
            final LeaderboardItemDto item = leaderboard.get(i);
            // a position that does not follow the previous one marks a gap in the list
            if (prevPosition != -1 && item.getPosition() != prevPosition + 1) {
                gap = i;
            }
            prevPosition = item.getPosition();
            if (item.getUserId() == userId) {
                // With positions 1, 2, 3, 10, 11 and the user at index 4, the jump at index 3 sets
                // gap to 3, so rank becomes 5. An absent user leaves rank at -1.
                userRank = gap != -1 ? i + 1 : i;
                break;
            }
        }

        return Pair.of(userRank, gap);
    }

}
