/*
 * Adds this game's plays to the server score histogram numberOfPlayersForScore, one count per play
 * under its score. A score not yet present starts at 0, so two plays scoring 20 on an empty map
 * give {20: 2}.
 */
package words2.gui.android.activity.gameover;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.LetterGridScoreDistributionDto;

public class ScoreDistributionBuilder
        extends GameResultBuilder<LetterGridScoreDistributionDto> {

    @Override
    protected LetterGridScoreDistributionDto build() {
        for (GamePlayDto gamePlay : this.gamePlays) {
            Integer num = this.result.numberOfPlayersForScore.get(gamePlay.score);
            if (num == null) {
                num = 0;
            }
            this.result.numberOfPlayersForScore.put(gamePlay.score,
                    num + 1);
        }
        return this.result;
    }

    protected ScoreDistributionBuilder(GameResultDto gameResult, LetterGridScoreDistributionDto scoreDistribution) {
        super(gameResult, scoreDistribution);
    }
}
