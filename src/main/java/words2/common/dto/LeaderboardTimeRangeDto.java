/*
 * The periods a leaderboard can cover, from today up to all time.
 */
package words2.common.dto;

public enum LeaderboardTimeRangeDto {
    TODAY, WEEK, MONTH, ALL_TIME
}
