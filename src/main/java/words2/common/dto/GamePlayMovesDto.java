package words2.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GamePlayMovesDto implements Serializable {
    // Ordered by tenthSeconds.
    public List<GamePlayMoveDto> items = new ArrayList<>();

    public GamePlayMovesDto(List<GamePlayMoveDto> items) {
        this.items = items;
    }

    public GamePlayMovesDto() {}

    public static class GamePlayMoveDto implements Serializable {
        public String word;
        // Time of the move from the game start, in tenths of a second.
        public int tenthSeconds;
        public int score;

        public GamePlayMoveDto(String word, int tenthSeconds, int score) {
            this.word = word;
            this.tenthSeconds = tenthSeconds;
            this.score = score;
        }

        public GamePlayMoveDto() {}
    }
}
