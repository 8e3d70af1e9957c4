/*
 * Merges this game's robot opponents into a server leaderboard. A copy of the list is walked in
 * order, and before each entry every remaining robot that beats it is inserted. positionOffset,
 * the count of robots inserted so far, is added to the positions of that entry and all entries
 * after it. Robots still left at the end are appended after the last position. The list is copied,
 * but its items are shared and setPosition changes them.
 */
package words2.gui.android.activity.gameover;

import app.common.Pair;

import util.ScoreComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.UserTypeDto;

public class LeaderboardBuilder
extends GameResultBuilder<List<LeaderboardItemDto>> {
    /**
     * The next index of result to examine; it also moves past inserted robots.
     */
    private int leaderboardIndex;
    private int positionOffset;

    /**
     * Tests the first remaining robot against one entry. A robot whose user id equals the entry's
     * is dropped as already listed. A robot goes ahead of the entry when its score is higher, or
     * equal with a time no longer. For example, with the entry at position 3 and offset 0, a
     * winning robot gets 3, the offset becomes 1 and the entry later moves to 4. Returns true only
     * after an insertion, so the caller tests the next robot.
     */
    private boolean addRobotEntry(long position, long userId, int score, int millis, List<GamePlayDto> robotGamePlays) {
        if (robotGamePlays.isEmpty()) {
            return false;
        }
        GamePlayDto currentRobotGamePlay = robotGamePlays.get(0);
        if (currentRobotGamePlay.user.id == userId) {
            robotGamePlays.remove(0);
            return false;
        }
        Pair<Integer, Integer> robotScoreAndTime = this.getScoreAndTime(currentRobotGamePlay);
        int robotScore = robotScoreAndTime.first;
        int robotMillis = robotScoreAndTime.second;
        if (score > robotScore) {
            return false;
        }
        if (score == robotScore && millis < robotMillis) {
            return false;
        }
        // For example, a score of 42 and a time of 61500 ms give 42061500, which build splits back
        // into 42 and 61500.
        double entryValue = robotScore * 1000000 + robotMillis;
        this.result.add(this.leaderboardIndex, new LeaderboardItemDto(position + this.positionOffset, currentRobotGamePlay.user.id, currentRobotGamePlay.user.type, currentRobotGamePlay.user.name, entryValue));
        robotGamePlays.remove(0);
        ++this.positionOffset;
        ++this.leaderboardIndex;
        return true;
    }

    private Pair<Integer, Integer> getScoreAndTime(GamePlayDto gamePlay) {
        int resultScore = gamePlay.score;
        // The time is the last move's tenthSeconds times 100, so 615 tenths give 61500 ms; a play
        // with no moves gives 0.
        int resultMillis = gamePlay.moves.items.isEmpty() ? 0 : gamePlay.moves.items.get(gamePlay.moves.items.size() - 1).tenthSeconds * 100;
        return Pair.of(resultScore, resultMillis);
    }

    @Override
    protected List<LeaderboardItemDto> build() {
        ArrayList<GamePlayDto> robotGamePlays = new ArrayList<GamePlayDto>();
        for (GamePlayDto opponent : this.gameResult.opponentGamePlays) {
            if (opponent.user.type != UserTypeDto.ROBOT) continue;
            robotGamePlays.add(opponent);
        }
        if (robotGamePlays.isEmpty()) {
            return this.result;
        }
        // Robots are tried in ScoreComparator order, best score first.
        Collections.sort(robotGamePlays, new ScoreComparator());
        // After the robots run out, the walk goes on only while earlier insertions still need to
        // shift the positions that follow.
        while (this.leaderboardIndex < this.result.size() && (!robotGamePlays.isEmpty() || this.positionOffset != 0)) {
            LeaderboardItemDto existing = this.result.get(this.leaderboardIndex);
            if (robotGamePlays.isEmpty()) {
                existing.setPosition(existing.getPosition() + this.positionOffset);
                ++this.leaderboardIndex;
                continue;
            }
            // the value encodes score * 1000000 + time
            int encodedValue = (int)existing.getValue();
            int score = encodedValue / 1000000;
            int millis = encodedValue % 1000000;
            while (this.addRobotEntry(existing.getPosition(), existing.getUserId(), score, millis, robotGamePlays)) {
            }
            existing.setPosition(existing.getPosition() + this.positionOffset);
            ++this.leaderboardIndex;
        }
        // Robots left over follow the last entry, or start at position 1 on an empty leaderboard.
        long lastPosition = this.result.isEmpty() ? 0 : this.result.get(this.result.size() - 1).getPosition();
        int gapCount = 1;
        for (GamePlayDto robotGamePlay : robotGamePlays) {
            Pair<Integer, Integer> scoreAndTime = this.getScoreAndTime(robotGamePlay);
            double value = scoreAndTime.first * 1000000 + scoreAndTime.second;
            this.result.add(new LeaderboardItemDto(lastPosition + gapCount, robotGamePlay.user.id, robotGamePlay.user.type, robotGamePlay.user.name, value));
            ++gapCount;
        }
        return this.result;
    }

    protected LeaderboardBuilder(GameResultDto gameResult, List<LeaderboardItemDto> result) {
        super(gameResult, new ArrayList<LeaderboardItemDto>(result));
    }
}
