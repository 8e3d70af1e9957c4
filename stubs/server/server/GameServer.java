// Stands in for the game server: an in-memory HTTP server on 127.0.0.1 answering the client's API.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import words2.common.dto.AuthenticationTypeDto;
import words2.common.dto.DictionarySuggestionsDto;
import words2.common.dto.ExceptionDto;
import words2.common.dto.ExceptionTypeDto;
import words2.common.dto.FriendDto;
import words2.common.dto.GamePlayStatsDto;
import words2.common.dto.GameSolutionDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;
import words2.common.dto.RoomMembershipStateDto;
import words2.common.dto.UserDetailedDto;
import words2.common.dto.UserDetailedStatsDto;
import words2.common.dto.UserDto;
import words2.common.dto.UserLanguageStatsDto;
import words2.common.dto.UserTypeDto;

/**
 * Accounts, users, friends, reports, logs, settings and dictionary suggestions; games and rooms
 * are in Games. Errors go out as {"type", "data"} with 401 for authentication, 404 for unknown
 * ids, 409 for the other typed errors, 410 for clients older than minVersionCode.
 * Start: new GameServer(0).start() (0 = a free port), then getBaseUrl().
 */
public class GameServer {
    static final int FRIEND_LIMIT = 50;

    final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong()))
            .create();
    public final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Long> accounts = new HashMap<>();
    public final List<DictionarySuggestionsDto> suggestions = new ArrayList<>();
    public final Games games = new Games(this);
    /** Clients whose User-Agent carries a lower version code get 410 (update the app). */
    public volatile int minVersionCode;
    private long nextId = 1;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    /** A player: a person (guest or signed in) or one of the recorded robots. */
    public static class User {
        public long id;
        public String name;
        UserTypeDto type;
        final Date createdAt = new Date();
        public final Map<String, String> settings = new HashMap<>();
        public final List<String> logs = new ArrayList<>();
        public final List<String> reports = new ArrayList<>();
        final Set<Long> friends = new LinkedHashSet<>();
        final Map<LanguageDto, UserLanguageStatsDto> stats = new LinkedHashMap<>();
        final List<GamePlayStatsDto> plays = new ArrayList<>();
        Long roomId;

        UserDto dto() {
            return new UserDto(id, name, type);
        }

        UserLanguageStatsDto stats(LanguageDto language) {
            return stats.computeIfAbsent(language, l -> {
                UserLanguageStatsDto s = new UserLanguageStatsDto();
                s.language = l;
                s.rating = 1500;
                return s;
            });
        }
    }

    /** One request: path parameters, query, body and the caller. */
    final class Call {
        final HttpExchange exchange;
        final Matcher path;
        final Map<String, String> query = new HashMap<>();
        final String body;
        User user;

        Call(HttpExchange exchange, Matcher path) throws IOException {
            this.exchange = exchange;
            this.path = path;
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        long id(int group) {
            return Long.parseLong(path.group(group));
        }

        String param(String name) {
            String v = query.get(name);
            if (v == null) throw new ApiException(400, null, "missing " + name);
            return v;
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                throw new ApiException(400, null, name + " is not a number");
            }
        }

        LanguageDto language(String value) {
            try {
                return LanguageDto.valueOf(value);
            } catch (IllegalArgumentException e) {
                throw new ApiException(400, null, "unknown language " + value);
            }
        }

        <T> T json(Class<T> type) {
            T value = gson.fromJson(body, type);
            if (value == null) throw new ApiException(400, null, "no body");
            return value;
        }

        /** The caller, who must be the user the path names. */
        User self(long id) {
            if (user.id != id) throw new ApiException(404, null, "user " + id + " is not the caller");
            return user;
        }
    }

    /** An answer other than success. */
    static class ApiException extends RuntimeException {
        final int status;
        final ExceptionTypeDto type;
        final String data;

        ApiException(int status, ExceptionTypeDto type, String data) {
            super(status + " " + type + " " + data);
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    interface Handler {
        Object handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean authenticated;
        final Handler handler;

        Route(String method, String pattern, boolean authenticated, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern.replace("{id}", "(-?\\d+)").replace("{s}", "([^/]+)"));
            this.authenticated = authenticated;
            this.handler = handler;
        }
    }

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        route("POST", "/auth", false, c -> authenticate(c, false));
        route("PUT", "/auth", true, c -> authenticate(c, true));
        route("GET", "/users/{id}", true, c -> detailed(c.self(c.id(1))));
        route("PUT", "/users/{id}", true, c -> rename(c.self(c.id(1)), c.json(UserDto.class).name));
        route("DELETE", "/users/{id}", true, c -> delete(c.self(c.id(1))));
        route("GET", "/users/{id}/details", true, c -> details(c.user, user(c.id(1))));
        route("GET", "/users/{id}/roomid", true, c -> {
            Long roomId = user(c.id(1)).roomId;
            if (roomId == null) throw new ApiException(404, null, "not in a room");
            return roomId;
        });
        route("GET", "/users/{id}/friends", true, c -> friends(user(c.id(1)),
                Boolean.parseBoolean(c.query.get("results")), Boolean.parseBoolean(c.query.get("roomId"))));
        route("PUT", "/users/{id}/friends/{id}", true, c -> addFriend(c.self(c.id(1)), user(c.id(2))));
        route("DELETE", "/users/{id}/friends/{id}", true, c -> done(c.self(c.id(1)).friends.remove(c.id(2))));
        route("POST", "/users/{id}/abuse", true, c -> done(user(c.id(1)).reports.add(c.user.id + ": " + c.body)));
        route("POST", "/users/{id}/logs", true, c -> done(c.self(c.id(1)).logs.add(c.body)));
        route("POST", "/users/{id}/settings", true, c -> {
            Map<String, String> settings = gson.fromJson(c.body, new TypeToken<Map<String, String>>() { }.getType());
            c.self(c.id(1)).settings.putAll(settings);
            return null;
        });
        route("GET", "/dictionaries/{s}/definitions/{s}", true, c -> Words.define(c.language(c.path.group(1)), c.path.group(2)));
        route("POST", "/dictionaries/{s}/suggestions", true, c -> {
            c.language(c.path.group(1));
            return done(suggestions.add(c.json(DictionarySuggestionsDto.class)));
        });
        route("POST", "/games", true, c -> games.create(c.user, c.language(c.param("language")),
                c.intParam("timeLimit"), c.intParam("size"), Boolean.parseBoolean(c.query.get("stats"))));
        route("POST", "/games/{id}/solution", true, c -> games.finish(c.user, c.id(1), c.json(GameSolutionDto.class), null));
        route("GET", "/lettergrids/{id}/leaderboard", true, c -> games.gridLeaderboard(c.id(1)));
        route("GET", "/lettergrids/{id}/scoredistribution", true, c -> games.scoreDistribution(c.user, c.id(1)));
        route("GET", "/lettergrids/{id}/wordstats", true, c -> games.wordStatistics(c.user, c.id(1)));
        route("GET", "/leaderboards", true, c -> games.leaderboard(c.language(c.param("language")),
                LeaderboardTypeDto.valueOf(c.param("type")), LeaderboardTimeRangeDto.valueOf(c.param("timeRange"))));
        route("POST", "/rooms", true, c -> games.createRoom(c.user, c.language(c.param("language")),
                c.intParam("timeLimit"), c.intParam("size"), c.query.get("password")));
        route("GET", "/rooms/{id}", true, c -> games.room(c.id(1)).dto(c.user.id));
        route("PUT", "/rooms/{id}", true, c -> games.updateRoom(c.user, c.id(1), c.language(c.param("language")),
                c.intParam("timeLimit"), c.intParam("size"),
                c.query.containsKey("maxNumberOfPlayers") ? c.intParam("maxNumberOfPlayers") : null, c.query.get("password")));
        route("PUT", "/rooms/{id}/users/{id}", true, c -> games.setMembership(c.self(c.id(2)), c.id(1),
                RoomMembershipStateDto.valueOf(gson.fromJson(c.body, String.class)), c.query.get("password")));
        route("DELETE", "/rooms/{id}/users/{id}", true, c -> games.leaveRoom(c.user, c.id(1), user(c.id(2))));
        route("DELETE", "/rooms/{id}/points", true, c -> games.resetPoints(c.user, c.id(1)));
        route("PUT", "/rooms/{id}/games/{id}", true, c -> games.liveUpdate(c.user, c.id(1), c.id(2), c.json(GameSolutionDto.class)));
        route("POST", "/rooms/{id}/games/{id}/solution", true, c -> games.finish(c.user, c.id(2), c.json(GameSolutionDto.class), c.id(1)));
    }

    private void route(String method, String pattern, boolean authenticated, Handler handler) {
        routes.add(new Route(method, pattern, authenticated, handler));
    }

    public GameServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Stand-in game server at " + server.getBaseUrl());
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body = "";
        try {
            Object result = dispatch(exchange);
            if (result != null) body = gson.toJson(result);
        } catch (ApiException e) {
            status = e.status;
            body = gson.toJson(new ExceptionDto(e.type, e.data));
        } catch (RuntimeException e) {
            status = 400;
            body = gson.toJson(new ExceptionDto(null, String.valueOf(e)));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange) throws IOException {
        String agent = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent"));
        Matcher version = Pattern.compile("^words2-(\\d+)-").matcher(agent);
        if (version.find() && Integer.parseInt(version.group(1)) < minVersionCode) {
            throw new ApiException(410, null, "version " + version.group(1) + " is no longer served");
        }
        String path = exchange.getRequestURI().getPath();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(exchange.getRequestMethod())) continue;
            Call call = new Call(exchange, m);
            if (route.authenticated) {
                Long id = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Auth-Token")));
                call.user = id == null ? null : users.get(id);
                if (call.user == null) throw new ApiException(401, ExceptionTypeDto.AUTHENTICATION_ERROR, null);
            }
            return route.handler.handle(call);
        }
        throw new ApiException(pathKnown ? 405 : 404, null, exchange.getRequestMethod() + " " + path);
    }

    /** For calls that answer with an empty body. */
    private static Object done(Object ignored) {
        return null;
    }

    User user(long id) {
        User user = users.get(id);
        if (user == null) throw new ApiException(404, null, "no user " + id);
        return user;
    }

    User newUser(UserTypeDto type, String namePrefix) {
        User user = new User();
        user.id = nextId++;
        user.type = type;
        user.name = namePrefix + user.id;
        users.put(user.id, user);
        return user;
    }

    long nextId() {
        return nextId++;
    }

    /**
     * POST: signs in with the account the body names (a Google id token is an opaque key; a
     * guest gets a new account) and hands out a new token. PUT: attaches that account to the
     * caller.
     */
    private UserDto authenticate(Call c, boolean link) {
        AuthenticationTypeDto type = AuthenticationTypeDto.valueOf(c.param("type"));
        String account = type == AuthenticationTypeDto.GUEST ? null : type + ":" + c.body.trim();
        Long owner = account == null ? null : accounts.get(account);
        User user;
        if (link) {
            if (owner != null && owner != c.user.id) throw new ApiException(409, ExceptionTypeDto.ACCOUNT_ALREADY_USED, null);
            user = c.user;
            if (account != null) accounts.put(account, user.id);
        } else {
            user = owner != null ? users.get(owner) : newUser(UserTypeDto.HUMAN, type == AuthenticationTypeDto.GUEST ? "Guest" : "Player");
            if (account != null) accounts.put(account, user.id);
        }
        String token = link ? c.exchange.getRequestHeaders().getFirst("X-Auth-Token") : UUID.randomUUID().toString();
        tokens.put(token, user.id);
        c.exchange.getResponseHeaders().set("X-Auth-Token", token);
        return user.dto();
    }

    private UserDetailedDto detailed(User u) {
        return new UserDetailedDto(u.id, u.name, u.type, null, false, false, false,
                new HashMap<>(u.settings), new ArrayList<>(u.friends));
    }

    private UserDto rename(User u, String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.length() < 3 || trimmed.length() > 12) throw new ApiException(400, null, "a name has 3 to 12 characters");
        u.name = trimmed;
        return u.dto();
    }

    private Object delete(User u) {
        if (u.roomId != null && games.rooms.containsKey(u.roomId)) games.leaveRoom(u, u.roomId, u);
        users.remove(u.id);
        tokens.values().removeIf(id -> id == u.id);
        accounts.values().removeIf(id -> id == u.id);
        for (User other : users.values()) other.friends.remove(u.id);
        return null;
    }

    private UserDetailedStatsDto details(User caller, User u) {
        return new UserDetailedStatsDto(u.dto(), caller.friends.contains(u.id), u.createdAt,
                new ArrayList<>(u.stats.values()), new ArrayList<>(u.plays));
    }

    private List<FriendDto> friends(User u, boolean results, boolean roomIds) {
        List<FriendDto> list = new ArrayList<>();
        for (long id : u.friends) {
            User friend = users.get(id);
            if (friend == null) continue;
            long[] record = results ? games.headToHead(u.id, id) : new long[3];
            list.add(new FriendDto(friend.dto(), record[0], record[1], record[2], roomIds ? friend.roomId : null));
        }
        return list;
    }

    private Object addFriend(User u, User friend) {
        if (!u.friends.contains(friend.id) && u.friends.size() >= FRIEND_LIMIT) {
            throw new ApiException(409, ExceptionTypeDto.FRIEND_LIST_FULL, String.valueOf(FRIEND_LIMIT));
        }
        if (friend.id != u.id) u.friends.add(friend.id);
        return null;
    }
}
