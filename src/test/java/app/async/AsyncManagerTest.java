package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.AuthResponse;
import app.game.ScoreCalculator;
import app.util.Md5Util;

import server.GameServer;
import server.TestSession;
import server.TestSession.Result;

import words2.common.dto.AuthenticationTypeDto;
import words2.common.dto.DictionarySuggestionsDto;
import words2.common.dto.ExceptionTypeDto;
import words2.common.dto.FriendDto;
import words2.common.dto.GameDto;
import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.common.dto.GamePlayMovesDto.GamePlayMoveDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.GameSolutionDto;
import words2.common.dto.GameStandingDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;
import words2.common.dto.LetterGridDto;
import words2.common.dto.LetterGridWordFormatDto;
import words2.common.dto.RoomDto;
import words2.common.dto.RoomMembershipStateDto;
import words2.common.dto.UserDetailedDto;
import words2.common.dto.UserDto;
import words2.common.dto.UserTypeDto;
import words2.common.dto.WordDefinitionsDto;
import words2.gui.android.Words2Application;
import words2.gui.android.util.Preferences;

/** One round trip per call family, through the real request classes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AsyncManagerTest {
    private static GameServer server;
    private Activity activity;
    private AsyncManager api;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        if (server == null) server = new GameServer(0).start();
        prefs = Words2Application.getPreferences();
        prefs.setServerUrl(server.getBaseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = Words2Application.getHelper();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    private <T> T ok(Consumer<ErrorHandler<T>> call) throws InterruptedException {
        Result<T> r = new Result<>();
        call.accept(r.handler(activity));
        assertNull("no error", r.await().error);
        return r.value;
    }

    private <T> ApiError error(Consumer<ErrorHandler<T>> call) throws InterruptedException {
        Result<T> r = new Result<>();
        call.accept(r.handler(activity));
        assertNotNull("an error", r.await().error);
        return r.error;
    }

    private void switchTo(UserDto user, String token) {
        prefs.setServerAuthToken(token);
        prefs.setUserId(user.id);
    }

    private static GameSolutionDto solution(long gameId, UserDto user, String... words) {
        List<GamePlayMoveDto> moves = new ArrayList<>();
        for (int i = 0; i < words.length; i++) moves.add(new GamePlayMoveDto(words[i], 50 + 30 * i, 1));
        return new GameSolutionDto(gameId, new GamePlayDto(user, 999, new GamePlayMovesDto(moves)), new ArrayList<>());
    }

    @Test
    public void accountNameSettingsLogAndGoogleLink() throws Exception {
        UserDto me = TestSession.signInGuest(activity);
        assertEquals(UserTypeDto.HUMAN, me.type);
        assertEquals("Alice", this.<UserDto>ok(h -> api.changeName(prefs.getServerAuthToken(), " Alice ", h)).name);
        assertEquals("Alice", this.<UserDto>ok(h -> api.loadUserPublicData(me.id, h)).name);
        this.<Void>ok(h -> api.saveSettings(me.id, prefs.getSettings(), h));
        this.<Void>ok(h -> api.sendLog(me.id, "a log line", h));
        UserDetailedDto detailed = ok(h -> api.loadUser(me.id, h));
        assertEquals(String.valueOf(prefs.getGameFieldSize()), detailed.settings.get("gameFieldSize"));
        assertEquals("a log line", server.users.get(me.id).logs.get(0));

        String google = "stand-in:alice@example.com";
        AuthResponse<UserDto> linked = ok(h -> api.createAccount(google, AuthenticationTypeDto.GOOGLE, h));
        assertEquals(me.id, linked.value.id);
        AuthResponse<UserDto> again = ok(h -> api.login(google, AuthenticationTypeDto.GOOGLE, h));
        assertEquals(me.id, again.value.id);
        assertNotEquals(linked.token, again.token);

        UserDto other = TestSession.signInGuest(activity);
        assertEquals(ExceptionTypeDto.ACCOUNT_ALREADY_USED,
                this.<AuthResponse<UserDto>>error(h -> api.createAccount(google, AuthenticationTypeDto.GOOGLE, h)).getType());
        this.<Void>ok(h -> api.deleteUser(other.id, h));
        assertEquals(ExceptionTypeDto.AUTHENTICATION_ERROR, this.<UserDto>error(h -> api.loadUserPublicData(me.id, h)).getType());
    }

    @Test
    public void instantGameIsCreatedJudgedOnceAndCounted() throws Exception {
        UserDto me = TestSession.signInGuest(activity);
        GameDto game = ok(h -> api.createGame(LanguageDto.en1, 180, 4, true, h));
        LetterGridDto grid = game.letterGrid;
        assertEquals(16, grid.letters.length());
        assertFalse(game.opponentGamePlays.isEmpty());
        assertEquals(UserTypeDto.ROBOT, game.opponentGamePlays.get(0).user.type);
        assertEquals(1 + game.opponentGamePlays.size(), game.userStats.size());

        List<String> hashes = grid.retrieveHashes();
        Set<String> words = server.games.grids.get(grid.id).words.keySet();
        assertEquals(words.size(), hashes.size());
        List<String> list = new ArrayList<>(words);
        String first = list.get(0), second = list.get(list.size() - 1);
        assertTrue(hashes.contains(String.format("%02d:0:%s", first.length(), Md5Util.md5Hex(first))));

        GameSolutionDto sent = solution(game.id, me, first, second, first, "zzzzq");
        GameResultDto result = ok(h -> api.submitSolution(sent, h));
        ScoreCalculator scores = ScoreCalculator.getInstance();
        int expected = scores.score(first) + scores.score(second);
        assertEquals(expected, result.gamePlay.score);
        assertEquals(2, result.gamePlay.moves.items.size());
        assertEquals(LetterGridWordFormatDto.WORD_WITH_COORDS, result.letterGrid.wordFormat);
        Map<String, String> paths = result.letterGrid.retrieveWordsWithCoords();
        assertEquals(words, paths.keySet());
        for (Map.Entry<String, String> e : paths.entrySet()) {
            String path = e.getValue();
            StringBuilder spelled = new StringBuilder();
            for (int i = 0; i < path.length(); i += 2) {
                int x = path.charAt(i) - '0', y = path.charAt(i + 1) - '0';
                spelled.append(grid.letters.charAt(y * 4 + x));
                if (i > 0) assertTrue(Math.abs(x - (path.charAt(i - 2) - '0')) <= 1 && Math.abs(y - (path.charAt(i - 1) - '0')) <= 1);
            }
            assertEquals(e.getKey(), spelled.toString());
        }
        assertEquals(1, result.playerStats.numberOfGames);
        GameResultDto again = ok(h -> api.submitSolution(sent, h));
        assertEquals(result.ratingDifference, again.ratingDifference, 0);
        assertEquals(1, again.playerStats.numberOfGames);

        List<LeaderboardItemDto> board = ok(h -> api.loadLeaderboard(grid.id, h));
        assertEquals(me.id, board.get(0).getUserId());
        assertEquals(expected * 1_000_000L + 8_000, board.get(0).getLongValue());

        // a second player gets the same letters; the figures leave out the caller's own play
        TestSession.signInGuest(activity);
        assertEquals(grid.id, this.<GameDto>ok(h -> api.createGame(LanguageDto.en1, 180, 4, false, h)).letterGrid.id);
        assertEquals(Integer.valueOf(1), this.<words2.common.dto.LetterGridScoreDistributionDto>ok(
                h -> api.loadScoreDistribution(grid.id, h)).numberOfPlayersForScore.get(expected));
        assertEquals(1, this.<words2.common.dto.LetterGridWordsStatisticsDto>ok(
                h -> api.loadWordsStatistics(grid.id, h)).wordStats.get(first).found);
        List<LeaderboardItemDto> today = ok(h -> api.loadLeaderboard(LanguageDto.en1, LeaderboardTypeDto.SCORE, LeaderboardTimeRangeDto.TODAY, h));
        assertTrue(today.stream().anyMatch(i -> i.getUserId() == me.id && i.getLongValue() == expected));

        GameDto late = ok(h -> api.createGame(LanguageDto.en1, 90, 3, false, h));
        server.games.games.get(late.id).start -= 200_000;
        assertEquals(ExceptionTypeDto.GAME_TIMEOUT,
                this.<GameResultDto>error(h -> api.submitSolution(solution(late.id, me), h)).getType());
    }

    @Test
    public void friendsWithResultsReportsAndRoomLookup() throws Exception {
        UserDto friend = TestSession.signInGuest(activity);
        UserDto me = TestSession.signInGuest(activity);
        this.<Void>ok(h -> api.addFriend(me.id, friend.id, h));
        List<FriendDto> friends = ok(h -> api.loadFriends(me.id, true, true, h));
        assertEquals(1, friends.size());
        assertEquals(friend.id, friends.get(0).user.id);
        assertNull(friends.get(0).roomId);
        this.<Void>ok(h -> api.reportUser(friend.id, "Abuse", h));
        assertEquals(me.id + ": Abuse", server.users.get(friend.id).reports.get(0));
        assertEquals(404, this.<Long>error(h -> api.getUserRoom(friend.id, h)).exception.response.code);
        this.<Void>ok(h -> api.removeFriend(me.id, friend.id, h));
        assertTrue(this.<List<FriendDto>>ok(h -> api.loadFriends(me.id, false, false, h)).isEmpty());
    }

    @Test
    public void roomWithPasswordStartsALiveGameWhenAllAreReady() throws Exception {
        UserDto guest = TestSession.signInGuest(activity);
        String guestToken = prefs.getServerAuthToken();
        UserDto third = TestSession.signInGuest(activity);
        String thirdToken = prefs.getServerAuthToken();
        UserDto owner = TestSession.signInGuest(activity);
        String ownerToken = prefs.getServerAuthToken();
        RoomDto room = ok(h -> api.createRoom(LanguageDto.en1, 90, 3, "12345", h));
        assertEquals(owner.id, room.owner.id);
        assertEquals(2, this.<RoomDto>ok(h -> api.updateRoom(room.id, LanguageDto.en1, 3, 90, 2, "12345", h)).maxNumberOfPlayers);

        switchTo(guest, guestToken);
        assertEquals(ExceptionTypeDto.PASSWORD_REQUIRED, this.<RoomDto>error(h -> api.joinRoom(room.id, guestToken, null, h)).getType());
        assertEquals(2, this.<RoomDto>ok(h -> api.joinRoom(room.id, guestToken, "12345", h)).members.size());
        assertEquals(Long.valueOf(room.id), this.<Long>ok(h -> api.getUserRoom(guest.id, h)));
        assertNull(this.<RoomDto>ok(h -> api.setRoomMembership(room.id, RoomMembershipStateDto.READY, null, h)).game);
        switchTo(third, thirdToken);
        assertEquals(ExceptionTypeDto.ROOM_FULL, this.<RoomDto>error(h -> api.joinRoom(room.id, thirdToken, "12345", h)).getType());

        switchTo(owner, ownerToken);
        RoomDto started = ok(h -> api.setRoomMembership(room.id, RoomMembershipStateDto.READY, null, h));
        GameDto game = started.game;
        assertNotNull(game);
        assertTrue(started.gameStartTime.after(started.serverTime));
        String word = server.games.grids.get(game.letterGrid.id).words.keySet().iterator().next();
        GameStandingDto standing = ok(h -> api.submitSolution(room.id, solution(game.id, owner, word), h));
        assertEquals(2, standing.gamePlays.size());
        assertTrue(standing.gamePlays.stream().anyMatch(p -> p.user.id == owner.id && p.score == ScoreCalculator.getInstance().score(word)));

        switchTo(guest, guestToken);
        GameResultDto result = ok(h -> api.submitOpponentSolution(room.id, solution(game.id, guest), h));
        assertEquals(0, result.gamePlay.score);
        assertEquals(owner.id, result.opponentGamePlays.get(0).user.id);
        assertTrue(result.ratingDifference < 0);

        switchTo(owner, ownerToken);
        this.<GameResultDto>ok(h -> api.submitOpponentSolution(room.id, solution(game.id, owner, word), h));
        assertTrue(this.<RoomDto>ok(h -> api.getRoom(room.id, h)).members.get(0).points > 0);
        assertEquals(0, this.<RoomDto>ok(h -> api.resetRoomPoints(room.id, h)).members.get(0).points);
        assertEquals(guest.id, this.<RoomDto>ok(h -> api.leaveRoom(room.id, owner.id, h)).owner.id);
    }

    @Test
    public void dictionaryDefinitionsAndSuggestions() throws Exception {
        TestSession.signInGuest(activity);
        WordDefinitionsDto table = ok(h -> api.loadWordDefinitions(LanguageDto.en1, "table", h));
        assertEquals("noun", table.definitions.get(0).partOfSpeech);
        assertNotNull(table.sourceAttribution);
        assertTrue(this.<WordDefinitionsDto>ok(h -> api.loadWordDefinitions(LanguageDto.da, "bord", h)).definitions.isEmpty());
        this.<Void>ok(h -> api.submitWordFeedback(77, LanguageDto.en1, Set.of("ache"), Set.of("zzyzx"), h));
        DictionarySuggestionsDto stored = server.suggestions.get(server.suggestions.size() - 1);
        assertEquals(77, stored.id);
        assertEquals(List.of("zzyzx"), stored.wordsToAdd);
        assertEquals(List.of("ache"), stored.wordsToRemove);
    }
}
