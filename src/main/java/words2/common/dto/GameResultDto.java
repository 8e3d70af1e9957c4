/*
 * Carries a game result: its id, letter grid, the player's play and language stats, and a rating
 * difference. opponentGamePlays is final and starts empty in both constructors, so callers add to
 * it in place.
 */
package words2.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameResultDto implements Serializable {
    public long id;
    public LetterGridDto letterGrid;
    public GamePlayDto gamePlay;
    public final List<GamePlayDto> opponentGamePlays = new ArrayList<>();
    public UserLanguageStatsDto playerStats;
    public double ratingDifference;

    public GameResultDto(long id, LetterGridDto letterGrid, GamePlayDto gamePlay, UserLanguageStatsDto playerStats, double ratingDifference) {
        this.id = id;
        this.letterGrid = letterGrid;
        this.gamePlay = gamePlay;
        this.playerStats = playerStats;
        this.ratingDifference = ratingDifference;
    }

    public GameResultDto() {}
}
