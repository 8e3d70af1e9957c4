package words2.gui.android.activity.gameover;

import java.util.ArrayList;
import java.util.List;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.UserTypeDto;

/**
 * Completes figures fetched for the grid with this game's plays that the server does not know.
 * The server counts every human play of the grid, the player's own included, but no robot's, so
 * gamePlays holds this game's robot opponents.
 */
public abstract class GameResultBuilder<R> {
    protected final GameResultDto gameResult;
    protected final R result;
    protected final List<GamePlayDto> gamePlays = new ArrayList<>();

    protected GameResultBuilder(GameResultDto gameResult, R result) {
        this.gameResult = gameResult;
        this.result = result;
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
