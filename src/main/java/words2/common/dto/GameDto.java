package words2.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameDto implements Serializable {
    public long id;
    // HASH word format while playing.
    public LetterGridDto letterGrid;
    // Seconds.
    public int timeLimit;
    public List<GamePlayDto> opponentGamePlays = new ArrayList<>();
    // One entry per player when filled; empty or null means no player intro.
    public List<UserStatsDto> userStats = new ArrayList<>();

    public GameDto(long id, LetterGridDto letterGrid, int timeLimit, List<GamePlayDto> opponentGamePlays, List<UserStatsDto> userStats) {
        this.id = id;
        this.letterGrid = letterGrid;
        this.timeLimit = timeLimit;
        this.opponentGamePlays = opponentGamePlays;
        this.userStats = userStats;
    }

    public GameDto() {}
}
