package words2.gui.android.activity.gameover;

import java.util.ArrayList;
import java.util.List;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.UserTypeDto;

/**
 * Completes figures fetched for the grid with this game's plays that they leave out. The grid's
 * score distribution and word statistics count the human plays of the grid except the caller's
 * own, and no robot's, so gamePlays holds the player's own play and this game's robot opponents.
 * (The grid's leaderboard lists every human play; LeaderboardBuilder adds only the robots.)
 */
public abstract class GameResultBuilder<R> {
    protected final GameResultDto gameResult;
    protected final R result;
    protected final List<GamePlayDto> gamePlays = new ArrayList<>();

    protected GameResultBuilder(GameResultDto gameResult, R result) {
        this.gameResult = gameResult;
        this.result = result;
        this.gamePlays.add(gameResult.gamePlay);
        for (GamePlayDto play : gameResult.opponentGamePlays) {
            if (play.user.type == UserTypeDto.ROBOT) {
                this.gamePlays.add(play);
            }
        }
    }

    protected abstract R build();

    public R compute() {
        return build();
    }
}
