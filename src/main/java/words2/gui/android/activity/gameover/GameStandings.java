/*
 * Ranks the player and the opponents of one finished game. Plays are kept twice: gamePlays in
 * GamePlayComparator order, with userIndexes mapping a user id to its index there, and sortedPlays
 * in reverse ScoreComparator order, which getPlay, getPlayerCount and getScoreRatio index. The
 * constructor fills the rank and position maps in one walk over sortedPlays.
 */
package words2.gui.android.activity.gameover;

import app.util.GamePlayComparator;
import util.ScoreComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.LetterGridDto;

public class GameStandings {
    private final LetterGridDto grid;
    private final List<GamePlayDto> gamePlays;
    private final Map<Long, Integer> userIndexes;
    private final Map<Long, Integer> userRanks;
    private final Map<Integer, Integer> sortedPositions;
    private final List<GamePlayDto> sortedPlays;

    GameStandings(GameResultDto result) {
        this.grid = result.letterGrid;
        this.gamePlays = new ArrayList<>();
        this.userIndexes = new HashMap<>();
        this.userRanks = new HashMap<>();
        this.sortedPositions = new HashMap<>();
        // The player's play is added before the opponents. If a user id appears twice, userIndexes
        // keeps the later index.
        this.gamePlays.add(result.gamePlay);
        this.gamePlays.addAll(result.opponentGamePlays);
        Collections.sort(this.gamePlays, new GamePlayComparator());
        for (int i = 0; i < this.gamePlays.size(); ++i) {
            this.userIndexes.put(this.gamePlays.get(i).user.id, i);
        }
        this.sortedPlays = new ArrayList<GamePlayDto>(this.gamePlays);
        Collections.sort(this.sortedPlays, Collections.reverseOrder(new ScoreComparator()));
        // equal scores share a rank
        int lastScore = -1;
        int rank = 0;
        // ScoreComparator puts the best first, so sortedPlays runs from the worst to the best and the
        // walk from its last element gives rank 1 to the best. For scores 30, 20, 20, 10, getRank
        // returns 1 for 30, 2 for both 20s and 3 for 10.
        for (int position = this.sortedPlays.size() - 1; position >= 0; --position) {
            GamePlayDto play = this.sortedPlays.get(position);
            if (play.score != lastScore) {
                ++rank;
                lastScore = play.score;
            }
            this.userRanks.put(play.user.id, rank);
            // sortedPositions maps a position in gamePlays to a position in sortedPlays.
            this.sortedPositions.put(this.userIndexes.get(play.user.id), position);
        }
    }

    public GamePlayDto getPlay(int position) {
        return this.sortedPlays.get(position);
    }

    public LetterGridDto getGrid() {
        return this.grid;
    }

    public int getPlayerCount() {
        return this.sortedPlays.size();
    }

    /**
     * An unknown id makes get return null, and unboxing that to int throws NullPointerException;
     * getRank returns null instead.
     */
    public int getUserIndex(long userId) {
        return this.userIndexes.get(userId);
    }

    /**
     * For example, a score of 30 on a grid with totalScore 120 gives 0.25.
     */
    public float getScoreRatio(int position) {
        return (float)this.getPlay(position).score / (float)this.grid.totalScore;
    }

    public Integer getRank(long userId) {
        return this.userRanks.get(userId);
    }

    public List<GamePlayDto> getGamePlays() {
        return this.gamePlays;
    }
}
