// Stands in for the game server (games and rooms): grids, recorded robot plays, results, leaderboards, live games.
package server;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import app.game.ScoreCalculator;
import app.util.Md5Util;

import server.GameServer.ApiException;
import server.GameServer.User;

import words2.common.dto.ExceptionTypeDto;
import words2.common.dto.GameDto;
import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;
import words2.common.dto.GamePlayMovesDto.GamePlayMoveDto;
import words2.common.dto.GamePlayStatsDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.GameSolutionDto;
import words2.common.dto.GameStandingDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;
import words2.common.dto.LetterGridDto;
import words2.common.dto.LetterGridScoreDistributionDto;
import words2.common.dto.LetterGridWordFormatDto;
import words2.common.dto.LetterGridWordsStatisticsDto;
import words2.common.dto.RoomDto;
import words2.common.dto.RoomMemberDto;
import words2.common.dto.RoomMembershipStateDto;
import words2.common.dto.UserLanguageStatsDto;
import words2.common.dto.UserStatsDto;
import words2.common.dto.UserTypeDto;
import words2.common.dto.WordStatsDto;

/** Games on shared letter grids, their results and statistics, and rooms with live games. */
public final class Games {
    /** How long after its time limit a game still takes a solution. */
    static final long LATE_MILLIS = 30_000;
    /** The countdown before a room's game starts. */
    static final long COUNTDOWN_MILLIS = 5_000;
    private static final String[] ROBOT_NAMES = {"Robo Ann", "Robo Bob", "Robo Cleo", "Robo Dan"};

    private final GameServer server;
    final Random random = new Random();
    public final Map<Long, Grid> grids = new LinkedHashMap<>();
    public final Map<Long, Game> games = new HashMap<>();
    final Map<Long, Room> rooms = new HashMap<>();
    private final List<User> robots = new ArrayList<>();

    Games(GameServer server) {
        this.server = server;
    }

    /** Letters, their words with paths, and every human play recorded on them. */
    public static final class Grid {
        long id;
        LanguageDto language;
        int size;
        int timeLimit;
        String letters;
        public Map<String, String> words;
        int totalScore;
        boolean inRoom;
        final Set<Long> seenBy = new HashSet<>();
        public final List<GamePlayDto> robotPlays = new ArrayList<>();
        final List<Play> plays = new ArrayList<>();

        /**
         * During a game the words travel hashed, one item per word: "LL:F:<md5>", LL the word's
         * length as two digits (chars 0-1), F the found-by digit at index 3 (bit n = player n,
         * '0' here), then Md5Util.md5Hex of the word; items sorted so their order tells nothing.
         */
        LetterGridDto hashed() {
            List<String> items = new ArrayList<>();
            for (String w : words.keySet()) items.add(String.format(Locale.ROOT, "%02d:0:%s", w.length(), Md5Util.md5Hex(w)));
            Collections.sort(items);
            return new LetterGridDto(id, size, letters, LetterGridWordFormatDto.HASH, String.join(",", items), totalScore);
        }

        LetterGridDto withCoords() {
            List<String> items = new ArrayList<>();
            words.forEach((w, path) -> items.add(w + ":" + path));
            return new LetterGridDto(id, size, letters, LetterGridWordFormatDto.WORD_WITH_COORDS, String.join(",", items), totalScore);
        }
    }

    /** A human's judged play on a grid. */
    static final class Play {
        final long userId;
        final GamePlayDto play;
        final long time = System.currentTimeMillis();

        Play(long userId, GamePlayDto play) {
            this.userId = userId;
            this.play = play;
        }

        long lastMoveMillis() {
            List<GamePlayMoveDto> items = play.moves.items;
            return items.isEmpty() ? 0 : items.get(items.size() - 1).tenthSeconds * 100L;
        }
    }

    public static final class Game {
        long id;
        public Grid grid;
        long ownerId;
        public long start;
        Room room;
        final Map<Long, GameResultDto> results = new HashMap<>();

        long end() {
            return start + grid.timeLimit * 1000L;
        }
    }

    final class Room {
        long id;
        String password;
        LanguageDto language;
        int size;
        int timeLimit;
        int maxPlayers = 4;
        long ownerId;
        final Map<Long, RoomMemberDto> members = new LinkedHashMap<>();
        final Map<Long, GamePlayDto> live = new HashMap<>();
        Game game;

        boolean running() {
            return game != null && System.currentTimeMillis() < game.end();
        }

        /** The room as the viewer sees it: the game's opponents are the other members. */
        RoomDto dto(long viewer) {
            for (RoomMemberDto m : members.values()) m.user = server.users.get(m.user.id).dto();
            GameDto gameDto = game == null ? null : new GameDto(game.id, game.grid.hashed(), timeLimit, latestPlays(viewer), new ArrayList<>());
            return new RoomDto(id, password, language, size, timeLimit, maxPlayers, server.users.get(ownerId).dto(),
                    new ArrayList<>(members.values()), gameDto, game == null ? null : new Date(game.start), new Date());
        }

        /** Each member's latest play: the judged one, else the last live update, else none yet. */
        List<GamePlayDto> latestPlays(long except) {
            List<GamePlayDto> plays = new ArrayList<>();
            for (RoomMemberDto m : members.values()) {
                if (m.user.id == except) continue;
                GameResultDto result = game.results.get(m.user.id);
                GamePlayDto play = result != null ? result.gamePlay : live.get(m.user.id);
                plays.add(play != null ? play : new GamePlayDto(m.user, 0, new GamePlayMovesDto()));
            }
            return plays;
        }
    }

    // Instant games

    GameDto create(User u, LanguageDto language, int timeLimit, int size, boolean withStats) throws IOException {
        Grid grid = null;
        for (Grid g : grids.values()) {
            if (!g.inRoom && g.language == language && g.size == size && g.timeLimit == timeLimit && !g.seenBy.contains(u.id)) {
                grid = g;
                break;
            }
        }
        if (grid == null) {
            grid = newGrid(language, size, timeLimit);
            addRobots(grid);
        }
        Game game = newGame(grid, u.id, null, System.currentTimeMillis());
        GameDto dto = new GameDto(game.id, grid.hashed(), timeLimit, new ArrayList<>(grid.robotPlays), new ArrayList<>());
        if (withStats) {
            dto.userStats.add(userStats(u, language));
            for (GamePlayDto robot : grid.robotPlays) dto.userStats.add(userStats(server.users.get(robot.user.id), language));
        }
        return dto;
    }

    private Grid newGrid(LanguageDto language, int size, int timeLimit) throws IOException {
        if (size < 3 || size > 5 || timeLimit < 10 || timeLimit > 3600) {
            throw new ApiException(400, null, "size 3 to 5 and a time limit of 10 to 3600 s");
        }
        Words words = Words.of(language);
        if (words == null) throw new ApiException(400, null, "No word list for the language " + language);
        Grid grid = new Grid();
        for (int tries = 0; tries < 12 || (grid.words.isEmpty() && tries < 400); tries++) {
            String letters = words.randomLetters(size, random);
            Map<String, String> found = words.solve(letters, size);
            if (grid.words == null || found.size() > grid.words.size()) {
                grid.letters = letters;
                grid.words = found;
            }
        }
        if (grid.words.isEmpty()) throw new ApiException(500, null, "no grid with words found");
        grid.id = server.nextId();
        grid.language = language;
        grid.size = size;
        grid.timeLimit = timeLimit;
        for (String w : grid.words.keySet()) grid.totalScore += ScoreCalculator.getInstance().score(w);
        grids.put(grid.id, grid);
        return grid;
    }

    private Game newGame(Grid grid, long ownerId, Room room, long start) {
        Game game = new Game();
        game.id = server.nextId();
        game.grid = grid;
        game.ownerId = ownerId;
        game.room = room;
        game.start = start;
        grid.seenBy.add(ownerId);
        games.put(game.id, game);
        return game;
    }

    /** One to three robots, each finding a share of the words at random times. */
    private void addRobots(Grid grid) {
        while (robots.size() < ROBOT_NAMES.length) {
            User robot = server.newUser(UserTypeDto.ROBOT, "");
            robot.name = ROBOT_NAMES[robots.size()];
            robots.add(robot);
        }
        List<User> pool = new ArrayList<>(robots);
        Collections.shuffle(pool, random);
        for (User robot : pool.subList(0, 1 + random.nextInt(3))) {
            UserLanguageStatsDto stats = robot.stats(grid.language);
            if (stats.numberOfGames++ == 0) stats.rating = 1300 + random.nextInt(400);
            double skill = 0.2 + random.nextDouble() * 0.5;
            List<GamePlayMoveDto> moves = new ArrayList<>();
            int score = 0;
            for (String w : grid.words.keySet()) {
                if (random.nextDouble() >= skill) continue;
                int points = ScoreCalculator.getInstance().score(w);
                moves.add(new GamePlayMoveDto(w, 20 + random.nextInt(Math.max(1, grid.timeLimit * 10 - 40)), points));
                score += points;
            }
            moves.sort(Comparator.comparingInt(m -> m.tenthSeconds));
            grid.robotPlays.add(new GamePlayDto(robot.dto(), score, new GamePlayMovesDto(moves)));
            if (grid.size == 3) stats.numberOf3x3games++;
            else if (grid.size == 4) stats.numberOf4x4games++;
            else stats.numberOf5x5games++;
        }
        // Each recorded play in the robot's history (its profile charts), placed among the grid's robots.
        for (GamePlayDto play : grid.robotPlays) {
            int position = 1;
            for (GamePlayDto other : grid.robotPlays) if (other.score > play.score) position++;
            User robot = server.users.get(play.user.id);
            robot.plays.add(new GamePlayStatsDto(grid.language, grid.size, new Date(), play.score,
                    grid.totalScore == 0 ? 0 : play.score * 100 / grid.totalScore, position, robot.stats(grid.language).rating));
        }
    }

    /** Rating, games and rank (-1: none) of a player in a language. */
    private UserStatsDto userStats(User u, LanguageDto language) {
        UserLanguageStatsDto s = u.stats(language);
        long rank = -1;
        if (u.type == UserTypeDto.HUMAN && s.numberOfGames > 0) {
            rank = 1;
            for (User other : server.users.values()) {
                UserLanguageStatsDto o = other.stats.get(language);
                if (other.type == UserTypeDto.HUMAN && o != null && o.numberOfGames > 0 && o.rating > s.rating) rank++;
            }
        }
        return new UserStatsDto(u.id, s.rating, s.numberOfGames, rank);
    }

    /** The play as the server counts it: words of the grid only, each once, scored by length. */
    private GamePlayDto judge(User u, GamePlayDto sent, Grid grid) {
        List<GamePlayMoveDto> moves = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        int score = 0;
        if (sent != null && sent.moves != null) {
            for (GamePlayMoveDto m : sent.moves.items) {
                String w = m.word == null ? "" : m.word.toLowerCase(Locale.ROOT);
                if (grid.words.containsKey(w) && seen.add(w) && m.tenthSeconds >= 0 && m.tenthSeconds <= grid.timeLimit * 10 + 10) {
                    int points = ScoreCalculator.getInstance().score(w);
                    moves.add(new GamePlayMoveDto(w, m.tenthSeconds, points));
                    score += points;
                }
            }
        }
        moves.sort(Comparator.comparingInt(m -> m.tenthSeconds));
        return new GamePlayDto(u.dto(), score, new GamePlayMovesDto(moves));
    }

    /** Judges a finished game once; a repeated submission gets the same result. */
    GameResultDto finish(User u, long gameId, GameSolutionDto solution, Long roomId) {
        Game game = games.get(gameId);
        boolean player = game != null && (roomId == null
                ? game.room == null && game.ownerId == u.id
                : game.room != null && game.room.id == roomId && game.room.members.containsKey(u.id));
        if (!player) throw new ApiException(404, null, "no game " + gameId + " of the caller");
        GameResultDto done = game.results.get(u.id);
        if (done != null) return done;
        if (System.currentTimeMillis() > game.end() + LATE_MILLIS) throw new ApiException(409, ExceptionTypeDto.GAME_TIMEOUT, null);
        Grid grid = game.grid;
        GamePlayDto play = judge(u, solution.gamePlay, grid);
        List<GamePlayDto> opponents = game.room == null ? grid.robotPlays : game.room.latestPlays(u.id);

        UserLanguageStatsDto stats = u.stats(grid.language);
        double difference = 0;
        int position = 1;
        for (GamePlayDto o : opponents) {
            User other = server.users.get(o.user.id);
            double theirs = other == null ? 1500 : other.stats(grid.language).rating;
            double expected = 1 / (1 + Math.pow(10, (theirs - stats.rating) / 400));
            double actual = play.score > o.score ? 1 : play.score == o.score ? 0.5 : 0;
            difference += 32 * (actual - expected) / opponents.size();
            if (o.score > play.score) position++;
        }
        stats.rating += difference;
        stats.numberOfGames++;
        stats.score += play.score;
        boolean all = play.score == grid.totalScore;
        long millis = play.moves.items.isEmpty() ? 0 : play.moves.items.get(play.moves.items.size() - 1).tenthSeconds * 100;
        if (grid.size == 3) {
            stats.numberOf3x3games++;
            if (all) stats._100percent3x3games++;
            if (all) stats.fastest100percent3x3TimeMillis = (int) Math.min(millis, stats.fastest100percent3x3TimeMillis == null ? millis : stats.fastest100percent3x3TimeMillis);
        } else if (grid.size == 4) {
            stats.numberOf4x4games++;
            if (all) stats._100percent4x4games++;
            if (all) stats.fastest100percent4x4TimeMillis = (int) Math.min(millis, stats.fastest100percent4x4TimeMillis == null ? millis : stats.fastest100percent4x4TimeMillis);
        } else {
            stats.numberOf5x5games++;
            if (all) stats._100percent5x5games++;
            if (all) stats.fastest100percent5x5TimeMillis = (int) Math.min(millis, stats.fastest100percent5x5TimeMillis == null ? millis : stats.fastest100percent5x5TimeMillis);
        }
        if (position == 1) stats.numberOfPos1++;
        if (position == 2) stats.numberOfPos2++;
        if (position == 3) stats.numberOfPos3++;
        u.plays.add(new GamePlayStatsDto(grid.language, grid.size, new Date(), play.score,
                grid.totalScore == 0 ? 0 : play.score * 100 / grid.totalScore, position, stats.rating));
        grid.plays.add(new Play(u.id, play));

        GameResultDto result = new GameResultDto(game.id, grid.withCoords(), play,
                server.gson.fromJson(server.gson.toJson(stats), UserLanguageStatsDto.class), difference);
        result.opponentGamePlays.addAll(opponents);
        game.results.put(u.id, result);
        if (game.room != null && game.room.members.containsKey(u.id)) {
            RoomMemberDto member = game.room.members.get(u.id);
            member.points += play.score;
            member.state = RoomMembershipStateDto.NOT_READY;
        }
        return result;
    }

    // Statistics of one grid. The per-grid figures leave out the caller's own play: the client adds it.

    private Grid grid(long id) {
        Grid grid = grids.get(id);
        if (grid == null) throw new ApiException(404, null, "no letter grid " + id);
        return grid;
    }

    /** Human plays by score, then by the time of the last word; value = score * 1 000 000 + that time in ms. */
    List<LeaderboardItemDto> gridLeaderboard(long gridId) {
        List<Play> plays = new ArrayList<>(grid(gridId).plays);
        plays.sort(Comparator.comparingInt((Play p) -> -p.play.score).thenComparingLong(Play::lastMoveMillis));
        List<LeaderboardItemDto> items = new ArrayList<>();
        for (Play p : plays) {
            User user = server.users.get(p.userId);
            items.add(new LeaderboardItemDto(items.size() + 1, p.userId, UserTypeDto.HUMAN,
                    user == null ? p.play.user.name : user.name, p.play.score * 1_000_000.0 + p.lastMoveMillis()));
        }
        return items;
    }

    LetterGridScoreDistributionDto scoreDistribution(User caller, long gridId) {
        LetterGridScoreDistributionDto dto = new LetterGridScoreDistributionDto();
        for (Play p : grid(gridId).plays) {
            if (p.userId != caller.id) dto.numberOfPlayersForScore.merge(p.play.score, 1, Integer::sum);
        }
        return dto;
    }

    LetterGridWordsStatisticsDto wordStatistics(User caller, long gridId) {
        LetterGridWordsStatisticsDto dto = new LetterGridWordsStatisticsDto();
        for (Play p : grid(gridId).plays) {
            if (p.userId == caller.id) continue;
            dto.numberOfGames++;
            for (GamePlayMoveDto m : p.play.moves.items) dto.wordStats.computeIfAbsent(m.word, w -> new WordStatsDto()).found++;
        }
        return dto;
    }

    /**
     * Points won, or the rating, of everyone who played the language in the time range, numbered one
     * after another even when tied: the app reads a skipped number as a cut in the list.
     */
    List<LeaderboardItemDto> leaderboard(LanguageDto language, LeaderboardTypeDto type, LeaderboardTimeRangeDto range) {
        long now = System.currentTimeMillis();
        long since = range == LeaderboardTimeRangeDto.TODAY ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                : range == LeaderboardTimeRangeDto.WEEK ? now - 7 * 86_400_000L
                : range == LeaderboardTimeRangeDto.MONTH ? now - 30 * 86_400_000L : 0;
        Map<Long, Double> values = new TreeMap<>();
        for (Grid g : grids.values()) {
            if (g.language != language) continue;
            for (Play p : g.plays) {
                User user = server.users.get(p.userId);
                if (p.time < since || user == null) continue;
                if (type == LeaderboardTypeDto.SCORE) values.merge(p.userId, (double) p.play.score, Double::sum);
                else values.put(p.userId, user.stats(language).rating);
            }
        }
        List<Map.Entry<Long, Double>> ranked = new ArrayList<>(values.entrySet());
        ranked.sort(Map.Entry.<Long, Double>comparingByValue().reversed());
        List<LeaderboardItemDto> items = new ArrayList<>();
        for (Map.Entry<Long, Double> e : ranked) {
            items.add(new LeaderboardItemDto(items.size() + 1, e.getKey(), UserTypeDto.HUMAN, server.users.get(e.getKey()).name, e.getValue()));
        }
        return items;
    }

    /** {wins, losses, draws} of a against b over the grids both played. */
    long[] headToHead(long a, long b) {
        long[] record = new long[3];
        for (Grid g : grids.values()) {
            Integer mine = null, theirs = null;
            for (Play p : g.plays) {
                if (p.userId == a && mine == null) mine = p.play.score;
                if (p.userId == b && theirs == null) theirs = p.play.score;
            }
            if (mine != null && theirs != null) record[mine > theirs ? 0 : mine < theirs ? 1 : 2]++;
        }
        return record;
    }

    // Rooms

    Room room(long id) {
        Room room = rooms.get(id);
        if (room == null) throw new ApiException(404, null, "no room " + id);
        return room;
    }

    private Room owned(User u, long roomId) {
        Room room = room(roomId);
        if (room.ownerId != u.id) throw new ApiException(400, null, "only the room's owner may do that");
        return room;
    }

    RoomDto createRoom(User u, LanguageDto language, int timeLimit, int size, String password) throws IOException {
        if (Words.of(language) == null) throw new ApiException(400, null, "No word list for the language " + language);
        if (u.roomId != null && rooms.containsKey(u.roomId)) leaveRoom(u, u.roomId, u);
        Room room = new Room();
        room.id = server.nextId();
        room.ownerId = u.id;
        room.password = password;
        room.language = language;
        room.timeLimit = timeLimit;
        room.size = size;
        room.members.put(u.id, new RoomMemberDto(u.dto(), RoomMembershipStateDto.NOT_READY, 0));
        u.roomId = room.id;
        rooms.put(room.id, room);
        return room.dto(u.id);
    }

    RoomDto updateRoom(User u, long roomId, LanguageDto language, int timeLimit, int size, Integer maxPlayers, String password) {
        Room room = owned(u, roomId);
        room.language = language;
        room.timeLimit = timeLimit;
        room.size = size;
        if (maxPlayers != null) room.maxPlayers = Math.max(maxPlayers, 1);
        room.password = password;
        return room.dto(u.id);
    }

    /** Joins (with the password a locked room needs) or sets the member's state; all ready starts a game. */
    RoomDto setMembership(User u, long roomId, RoomMembershipStateDto state, String password) throws IOException {
        Room room = room(roomId);
        long now = System.currentTimeMillis();
        if (!room.members.containsKey(u.id)) {
            if (room.password != null && !room.password.equals(password)) throw new ApiException(409, ExceptionTypeDto.PASSWORD_REQUIRED, null);
            if (room.members.size() >= room.maxPlayers) throw new ApiException(409, ExceptionTypeDto.ROOM_FULL, null);
            if (room.running()) throw new ApiException(409, ExceptionTypeDto.GAME_IN_PROGRESS, String.valueOf(room.game.end() - now));
            if (u.roomId != null && rooms.containsKey(u.roomId)) leaveRoom(u, u.roomId, u);
            room.members.put(u.id, new RoomMemberDto(u.dto(), RoomMembershipStateDto.NOT_READY, 0));
            u.roomId = room.id;
        }
        if (!room.running()) {
            room.members.get(u.id).state = state == RoomMembershipStateDto.PLAYING ? RoomMembershipStateDto.READY : state;
            if (room.members.values().stream().allMatch(m -> m.state == RoomMembershipStateDto.READY)) {
                Grid grid = newGrid(room.language, room.size, room.timeLimit);
                grid.inRoom = true;
                room.game = newGame(grid, room.ownerId, room, now + COUNTDOWN_MILLIS);
                room.live.clear();
                for (RoomMemberDto m : room.members.values()) m.state = RoomMembershipStateDto.PLAYING;
            }
        }
        return room.dto(u.id);
    }

    /** The member leaves, or the owner removes them; ownership passes on, an empty room closes. */
    RoomDto leaveRoom(User caller, long roomId, User member) {
        Room room = room(roomId);
        if (caller.id != member.id && caller.id != room.ownerId) throw new ApiException(400, null, "only the room's owner may do that");
        if (room.members.remove(member.id) == null) throw new ApiException(404, null, "not a member");
        member.roomId = null;
        if (room.members.isEmpty()) rooms.remove(roomId);
        else if (room.ownerId == member.id) room.ownerId = room.members.keySet().iterator().next();
        return room.dto(caller.id);
    }

    RoomDto resetPoints(User u, long roomId) {
        Room room = owned(u, roomId);
        for (RoomMemberDto m : room.members.values()) m.points = 0;
        return room.dto(u.id);
    }

    /** Keeps the member's play so far; answers every member's latest play. */
    GameStandingDto liveUpdate(User u, long roomId, long gameId, GameSolutionDto solution) {
        Room room = room(roomId);
        Game game = room.game;
        if (game == null || game.id != gameId || !room.members.containsKey(u.id)
                || System.currentTimeMillis() > game.end() + LATE_MILLIS) {
            throw new ApiException(404, null, "no running game " + gameId + " in room " + roomId);
        }
        room.live.put(u.id, judge(u, solution.gamePlay, game.grid));
        return new GameStandingDto(room.latestPlays(-1));
    }
}
