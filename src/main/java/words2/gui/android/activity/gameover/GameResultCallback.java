/*
 * Delivers a submitted solution's GameResultDto to GameOverActivity.onGameResult and passes
 * hasOpponents to ErrorHandler. A not-found error or GAME_TIMEOUT closes the activity, and any
 * other error gets the base handling.
 */
package words2.gui.android.activity.gameover;

import app.async.ApiError;
import app.async.ErrorHandler;

import words2.common.dto.ExceptionTypeDto;
import words2.common.dto.GameResultDto;

class GameResultCallback
extends ErrorHandler<GameResultDto> {
    GameResultCallback(GameOverActivity activity) {
        super(activity, activity.hasOpponents(), gameResult -> activity.onGameResult(gameResult));
    }

    @Override
    protected void onNotFound(ApiError error) {
        this.activity.finish();
    }

    @Override
    public void onError(ApiError error) {
        if (error.getType() == ExceptionTypeDto.GAME_TIMEOUT) {
            this.activity.finish();
        } else {
            super.onError(error);
        }
    }
}
