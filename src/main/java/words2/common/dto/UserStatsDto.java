/*
 * A user's rating, game count and rank, as listed per player in a game's intro. rank is -1 when
 * the user is unranked.
 */
package words2.common.dto;

import java.io.Serializable;

public class UserStatsDto implements Serializable {
    public long id;
    public double rating;
    public int numberOfGames;
    // -1 when the user has no rank.
    public long rank;

    public UserStatsDto(long id, double rating, int numberOfGames, long rank) {
        this.id = id;
        this.rating = rating;
        this.numberOfGames = numberOfGames;
        this.rank = rank;
    }

    public UserStatsDto() {}
}
