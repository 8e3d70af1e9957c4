/*
 * One player's result in a game: who played, the total score, and the found words ordered by time.
 */
package words2.common.dto;

import java.io.Serializable;

public class GamePlayDto implements Serializable {
    public UserDto user;
    public int score;
    public GamePlayMovesDto moves = new GamePlayMovesDto();

    public GamePlayDto(UserDto user, int score, GamePlayMovesDto moves) {
        this.user = user;
        this.score = score;
        this.moves = moves;
    }

    public GamePlayDto() {}
}
