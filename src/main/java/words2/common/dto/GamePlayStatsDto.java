package words2.common.dto;

import java.io.Serializable;
import java.util.Date;

// One finished game of a user, as listed in UserDetailedStatsDto.gamePlayStats.
public class GamePlayStatsDto implements Serializable {
    public LanguageDto language;
    public int size;
    public Date date;
    public int score;
    // Share of the grid's total score found, 0-100; 100 means all words were found.
    public int percentage;
    // 1-based place among the game's players.
    public int position;
    // The user's rating after this game.
    public double rating;

    public GamePlayStatsDto(LanguageDto language, int size, Date date, int score, int percentage, int position, double rating) {
        this.language = language;
        this.size = size;
        this.date = date;
        this.score = score;
        this.percentage = percentage;
        this.position = position;
        this.rating = rating;
    }

    public GamePlayStatsDto() {}
}
