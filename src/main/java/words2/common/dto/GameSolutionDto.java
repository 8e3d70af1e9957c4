/*
 * Carries an id, a play and the words not accepted. The two-argument constructor leaves
 * unacceptedWords null rather than empty, so readers must allow for null.
 */
package words2.common.dto;

import java.io.Serializable;
import java.util.List;

public class GameSolutionDto implements Serializable {
    public long id;
    public GamePlayDto gamePlay;
    public List<String> unacceptedWords;

    public GameSolutionDto(long id, GamePlayDto gamePlay) {
        this.id = id;
        this.gamePlay = gamePlay;
    }

    public GameSolutionDto(long id, GamePlayDto gamePlay, List<String> unacceptedWords) {
        this.id = id;
        this.gamePlay = gamePlay;
        this.unacceptedWords = unacceptedWords;
    }

    public GameSolutionDto() {}
}
