/*
 * What a leaderboard ranks players by: their score or their rating.
 */
package words2.common.dto;

public enum LeaderboardTypeDto {
    SCORE, RATING
}
