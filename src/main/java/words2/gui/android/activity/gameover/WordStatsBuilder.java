/*
 * Adds this game to the server word statistics: numberOfGames grows by the number of plays, and
 * each move's word has its found count incremented. A WordStatsDto is created on a word's first
 * occurrence. A word found in two plays gains 2, and a word appearing twice in one play's moves
 * also gains 2.
 */
package words2.gui.android.activity.gameover;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.LetterGridWordsStatisticsDto;
import words2.common.dto.WordStatsDto;

public class WordStatsBuilder
        extends GameResultBuilder<LetterGridWordsStatisticsDto> {

    @Override
    protected LetterGridWordsStatisticsDto build() {
        this.result.numberOfGames += this.gamePlays.size();
        for (GamePlayDto gamePlay : this.gamePlays) {
            for (GamePlayMovesDto.GamePlayMoveDto move : gamePlay.moves.items) {
                WordStatsDto stats = this.result.wordStats.get(move.word);
                if (stats == null) {
                    stats = new WordStatsDto();
                    this.result.wordStats.put(move.word, stats);
                }
                ++stats.found;
            }
        }
        return this.result;
    }

    protected WordStatsBuilder(GameResultDto gameResult, LetterGridWordsStatisticsDto statistics) {
        super(gameResult, statistics);
    }
}
