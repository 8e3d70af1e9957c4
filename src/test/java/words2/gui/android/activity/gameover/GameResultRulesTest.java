package words2.gui.android.activity.gameover;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.common.dto.GamePlayMovesDto.GamePlayMoveDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.LetterGridScoreDistributionDto;
import words2.common.dto.UserDto;
import words2.common.dto.UserTypeDto;

/** The rules that merge this game's robots into the grid's figures, and the game's standings. */
public class GameResultRulesTest {

    private static GamePlayDto play(long id, UserTypeDto type, int score, int lastTenths) {
        List<GamePlayMoveDto> moves = new ArrayList<>();
        moves.add(new GamePlayMoveDto("word", lastTenths, score));
        return new GamePlayDto(new UserDto(id, "u" + id, type), score, new GamePlayMovesDto(moves));
    }

    /** Own play (user 1, human) plus the given opponents. */
    private static GameResultDto result(int ownScore, GamePlayDto... opponents) {
        GameResultDto result = new GameResultDto(7, null, play(1, UserTypeDto.HUMAN, ownScore, 50), null, 0);
        result.opponentGamePlays.addAll(Arrays.asList(opponents));
        return result;
    }

    private static LeaderboardItemDto entry(long position, long userId, int score, int millis) {
        return new LeaderboardItemDto(position, userId, UserTypeDto.HUMAN, "u" + userId, score * 1000000 + millis);
    }

    private static String positions(List<LeaderboardItemDto> board) {
        StringBuilder sb = new StringBuilder();
        for (LeaderboardItemDto item : board) {
            sb.append(item.getPosition()).append(':').append(item.getUserId()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void robotsOnAnEmptyLeaderboardStartAtPositionOneBestFirst() {
        GameResultDto result = result(10, play(11, UserTypeDto.ROBOT, 5, 30), play(12, UserTypeDto.ROBOT, 9, 40));
        assertEquals("1:12 2:11", positions(new LeaderboardBuilder(result, new ArrayList<>()).compute()));
    }

    @Test
    public void robotsAreMergedByScoreThenTimeAndLaterPositionsShift() {
        // Robot 11 ties user 3 on 20 points but found its last word earlier (2.0 s against 3.0 s),
        // robot 12 ties user 3 too but later (4.0 s), robot 13 trails everyone; human opponent 5
        // is already in the fetched list and is not added.
        GameResultDto result = result(30, play(11, UserTypeDto.ROBOT, 20, 20), play(12, UserTypeDto.ROBOT, 20, 40),
                play(13, UserTypeDto.ROBOT, 1, 10), play(5, UserTypeDto.HUMAN, 10, 10));
        List<LeaderboardItemDto> fetched = new ArrayList<>(Arrays.asList(
                entry(1, 1, 30, 5000), entry(2, 3, 20, 3000), entry(3, 5, 10, 1000), entry(9, 8, 2, 1000)));
        List<LeaderboardItemDto> merged = new LeaderboardBuilder(result, fetched).compute();
        assertEquals("1:1 2:11 3:3 4:12 5:5 11:8 12:13", positions(merged));
        assertEquals(20 * 1000000 + 2000, merged.get(1).getValue(), 0);
    }

    @Test
    public void standingsRankBestFirstAndTiesShareARank() {
        GameResultDto result = result(20, play(11, UserTypeDto.ROBOT, 30, 60), play(12, UserTypeDto.ROBOT, 20, 10),
                play(13, UserTypeDto.ROBOT, 10, 70));
        GameStandings standings = new GameStandings(result);
        assertEquals(4, standings.getPlayerCount());
        assertEquals(Arrays.asList(1, 2, 2, 3), Arrays.asList(standings.getRank(11), standings.getRank(1),
                standings.getRank(12), standings.getRank(13)));
        // Play order: score, then the earlier last word (robot 12 at 1.0 s before the player at 5.0 s).
        assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(standings.getUserIndex(11), standings.getUserIndex(12),
                standings.getUserIndex(1), standings.getUserIndex(13)));
    }

    @Test
    public void scoreDistributionAddsTheOwnPlayAndThisGamesRobots() {
        // The fetched counts leave out the player's own play and hold human opponent 5's 20.
        Map<Integer, Integer> counts = new HashMap<>();
        counts.put(20, 3);
        GameResultDto result = result(20, play(11, UserTypeDto.ROBOT, 20, 10), play(12, UserTypeDto.ROBOT, 7, 10),
                play(5, UserTypeDto.HUMAN, 20, 10));
        Map<Integer, Integer> expected = new HashMap<>();
        expected.put(20, 5);
        expected.put(7, 1);
        assertEquals(expected, new ScoreDistributionBuilder(result, new LetterGridScoreDistributionDto(counts)).compute()
                .numberOfPlayersForScore);
    }
}
