/*
 * Turns each server call into a request object, sends it on a shared Volley queue and routes the
 * outcome to an ErrorHandler. A success value goes to the handler's callback; a failure is
 * converted by toApiError and goes to the handler's onError. Every public call goes through send,
 * which builds the request with listeners bound to the handler, then through execute, which
 * registers the request with the handler, shows progress and queues it. The queue is held in one
 * field and checked on every send, so switching the server between http and https swaps the
 * connection stack without restarting the app.
 */
package app.async;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import api.NetworkException;

import app.api.AuthResponse;

import network.NetworkError;

import words2.common.dto.AuthenticationTypeDto;
import words2.common.dto.ExceptionDto;
import words2.common.dto.FriendDto;
import words2.common.dto.GameDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.GameSolutionDto;
import words2.common.dto.GameStandingDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;
import words2.common.dto.LetterGridScoreDistributionDto;
import words2.common.dto.LetterGridWordsStatisticsDto;
import words2.common.dto.RoomDto;
import words2.common.dto.RoomMembershipStateDto;
import words2.common.dto.UserDetailedDto;
import words2.common.dto.UserDetailedStatsDto;
import words2.common.dto.UserDto;
import words2.common.dto.WordDefinitionsDto;
import words2.gui.android.Words2Application;
import words2.gui.android.comm.request.AbstractJsonRequest;
import words2.gui.android.comm.request.AuthenticationRequest;
import words2.gui.android.comm.request.DictionaryGetWordDefinitionRequest;
import words2.gui.android.comm.request.DictionarySuggestionsRequest;
import words2.gui.android.comm.request.GameCreateRequest;
import words2.gui.android.comm.request.GameFinishRequest;
import words2.gui.android.comm.request.LeaderboardGetRequest;
import words2.gui.android.comm.request.LetterGridGetLeaderboardRequest;
import words2.gui.android.comm.request.LetterGridGetScoreDistributionRequest;
import words2.gui.android.comm.request.LetterGridGetWordStatisticsRequest;
import words2.gui.android.comm.request.LinkAccountRequest;
import words2.gui.android.comm.request.LiveGameFinishRequest;
import words2.gui.android.comm.request.LiveGameUpdateRequest;
import words2.gui.android.comm.request.RoomCreateRequest;
import words2.gui.android.comm.request.RoomGetRequest;
import words2.gui.android.comm.request.RoomLeaveRequest;
import words2.gui.android.comm.request.RoomResetPointsRequest;
import words2.gui.android.comm.request.RoomUpdateRequest;
import words2.gui.android.comm.request.RoomUpdateUserRequest;
import words2.gui.android.comm.request.UserAddFriendRequest;
import words2.gui.android.comm.request.UserDeleteRequest;
import words2.gui.android.comm.request.UserGetDetailedStatsRequest;
import words2.gui.android.comm.request.UserGetFriendsRequest;
import words2.gui.android.comm.request.UserGetRequest;
import words2.gui.android.comm.request.UserGetRoomIdRequest;
import words2.gui.android.comm.request.UserRemoveFriendRequest;
import words2.gui.android.comm.request.UserReportAbuseRequest;
import words2.gui.android.comm.request.UserSendLogRequest;
import words2.gui.android.comm.request.UserSetNameRequest;
import words2.gui.android.comm.request.UserSetSettingsRequest;

/**
 * The client's access to the game server: builds the request classes, sends them on one Volley
 * queue, hands each result to the handler's callback and each failure to the handler as an
 * ApiError. The queue is made when the first request goes out, for the base URL then configured:
 * a plain HurlStack for http, SecureHttpConnector for https.
 */
public class AsyncManager {
    /**
     * Null until the first getRequestQueue call; after that it is replaced when the scheme changes
     * but never reset to null.
     */
    private RequestQueue requestQueue;
    /**
     * Whether requestQueue was built with SecureHttpConnector; it is only compared once
     * requestQueue is non-null.
     */
    private boolean queueIsSecure;

    /** Builds one request with listeners bound to a handler. */
    private interface RequestMaker<T> {
        /**
         * Called exactly once per send, synchronously, with listeners already bound to that send's
         * handler; the returned request is what execute stores in the handler and queues.
         */
        AbstractJsonRequest<T> make(Response.Listener<T> onSuccess, Response.ErrorListener onError);
    }

    /**
     * Synchronized so that concurrent first sends build one queue, not two, and a scheme switch
     * stops the old queue only once.
     */
    public synchronized RequestQueue getRequestQueue() {
        // The server URL is read on every call, so a settings change takes effect with the next
        // request; only the https prefix matters, and a host change with the same scheme keeps the
        // queue.
        boolean secure = Words2Application.getPreferences().getServerUrl().startsWith("https:");
        if (requestQueue == null || secure != queueIsSecure) {
            // The old queue is stopped before it is replaced, so its dispatcher threads don't
            // linger beside the new queue's.
            if (requestQueue != null) requestQueue.stop();
            HurlStack stack = secure ? new SecureHttpConnector() : new HurlStack();
            // With NoCache, every request goes to the network and no response is served from a
            // cache.
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
            // start() launches the dispatchers; without it, added requests would sit in the queue
            // unsent.
            requestQueue.start();
            queueIsSecure = secure;
        }
        return requestQueue;
    }

    /** Sends the request (again, for a retry) with the handler's progress shown meanwhile. */
    public <T> void execute(AbstractJsonRequest<T> request, ErrorHandler<T> handler) {
        // Stored first so that the handler holds the request it can resend on a retry, which comes
        // back through this method.
        handler.setRequest(request);
        // Progress is shown before the request is queued, so it is up before any response can be
        // delivered.
        handler.showProgress();
        getRequestQueue().add(request);
    }

    /**
     * Every public call ends here; the maker runs immediately, so values it reads, such as the
     * stored user id, are taken at send time.
     */
    private <T> void send(ErrorHandler<T> handler, RequestMaker<T> maker) {
        // The callback is fetched from the handler when the response arrives, not when the request
        // is built, so a handler that swaps its callback in between routes the result to the new
        // one.
        execute(maker.make(value -> handler.getCallback().onSuccess(value),
                error -> handler.onError(toApiError(error))), handler);
    }

    /**
     * Splits on whether the server sent any response: without one, the failure is classified by
     * NetworkError.classify; with one, the server answered but refused or failed the call.
     */
    static ApiError toApiError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            // With no Response attached, the exception's message is the Volley error's string form
            // and details stay null.
            return new ApiError(NetworkError.classify(error), new NetworkException(error, null), null);
        }
        // Decoded as UTF-8 whatever charset the response declared.
        String body = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
        // Stays null when parsing throws; JSON of another shape still parses, leaving unmatched
        // fields at their defaults.
        ExceptionDto details = null;
        try {
            details = new Gson().fromJson(body, ExceptionDto.class);
        } catch (RuntimeException notAnErrorBody) {
            // an error page or other non-JSON body: the status code alone tells what happened
        }
        // Every answered failure is SERVER_ERROR_RESPONSE whatever the status, and callers tell
        // cases apart by exception.response.code or details; for example, a 404 from getUserRoom
        // gives the message "HTTP 404".
        return new ApiError(NetworkError.SERVER_ERROR_RESPONSE,
                new NetworkException(error, new NetworkException.Response(response.statusCode)), details);
    }

    /**
     * Read from preferences at each call, so requests follow the currently stored account.
     */
    private static long userId() {
        return Words2Application.getPreferences().getUserId();
    }

    // Accounts and users

    public void login(String idToken, AuthenticationTypeDto type, ErrorHandler<AuthResponse<UserDto>> handler) {
        send(handler, (ok, err) -> new AuthenticationRequest(idToken, type, ok, err));
    }

    /** Attaches the external account to the signed-in user. */
    public void createAccount(String idToken, AuthenticationTypeDto type, ErrorHandler<AuthResponse<UserDto>> handler) {
        // Same answer shape as login, but the request is LinkAccountRequest rather than
        // AuthenticationRequest.
        send(handler, (ok, err) -> new LinkAccountRequest(idToken, type, ok, err));
    }

    /** The token is read by the request itself; the argument is kept for the callers. */
    public void changeName(String authToken, String name, ErrorHandler<UserDto> handler) {
        // Renames the stored user, not a user chosen by the caller.
        send(handler, (ok, err) -> new UserSetNameRequest(userId(), name, ok, err));
    }

    /**
     * Any user id may be given, unlike changeName, which always targets the stored one.
     */
    public void loadUser(long userId, ErrorHandler<UserDetailedDto> handler) {
        send(handler, (ok, err) -> new UserGetRequest(userId, ok, err));
    }

    public void loadUserDetailedStats(Long userId, ErrorHandler<UserDetailedStatsDto> handler) {
        send(handler, (ok, err) -> new UserGetDetailedStatsRequest(userId, ok, err));
    }

    public void deleteUser(long userId, ErrorHandler<Void> handler) {
        send(handler, (ok, err) -> new UserDeleteRequest(userId, ok, err));
    }

    public void reportUser(long userId, String report, ErrorHandler<Void> handler) {
        send(handler, (ok, err) -> new UserReportAbuseRequest(userId, report, ok, err));
    }

    public void sendLog(long userId, String log, ErrorHandler<Void> handler) {
        send(handler, (ok, err) -> new UserSendLogRequest(userId, log, ok, err));
    }

    public void saveSettings(long userId, Map<String, String> settings, ErrorHandler<Void> handler) {
        send(handler, (ok, err) -> new UserSetSettingsRequest(userId, settings, ok, err));
    }

    /** The room the user is in; a 404 means none. */
    public void getUserRoom(long userId, ErrorHandler<Long> handler) {
        // A missing room arrives through onError as SERVER_ERROR_RESPONSE with response code 404.
        send(handler, (ok, err) -> new UserGetRoomIdRequest(userId, ok, err));
    }

    // Friends

    public void loadFriends(long userId, boolean includeResults, boolean includeRoom, ErrorHandler<List<FriendDto>> handler) {
        send(handler, (ok, err) -> new UserGetFriendsRequest(userId, includeResults, includeRoom, ok, err));
    }

    public void addFriend(long userId, long friendId, ErrorHandler<Void> handler) {
        send(handler, (ok, err) -> new UserAddFriendRequest(userId, friendId, ok, err));
    }

    public void removeFriend(long userId, long friendId, ErrorHandler<Void> handler) {
        send(handler, (ok, err) -> new UserRemoveFriendRequest(userId, friendId, ok, err));
    }

    // Instant games

    public void createGame(LanguageDto language, int timeLimit, int size, boolean withStats, ErrorHandler<GameDto> handler) {
        // Argument order is timeLimit then size, the same as createRoom but the reverse of
        // updateRoom.
        send(handler, (ok, err) -> new GameCreateRequest(language, timeLimit, size, withStats, ok, err));
    }

    /**
     * Finishes an instant game; the overload that takes a room id only updates a live game's
     * standing.
     */
    public void submitSolution(GameSolutionDto solution, ErrorHandler<GameResultDto> handler) {
        send(handler, (ok, err) -> new GameFinishRequest(solution, ok, err));
    }

    public void loadLeaderboard(long letterGridId, ErrorHandler<List<LeaderboardItemDto>> handler) {
        // Leaderboard of one letter grid; the overload below fetches a language-wide board for a
        // type and time range.
        send(handler, (ok, err) -> new LetterGridGetLeaderboardRequest(letterGridId, ok, err));
    }

    public void loadScoreDistribution(long letterGridId, ErrorHandler<LetterGridScoreDistributionDto> handler) {
        send(handler, (ok, err) -> new LetterGridGetScoreDistributionRequest(letterGridId, ok, err));
    }

    public void loadWordsStatistics(long letterGridId, ErrorHandler<LetterGridWordsStatisticsDto> handler) {
        send(handler, (ok, err) -> new LetterGridGetWordStatisticsRequest(letterGridId, ok, err));
    }

    public void loadLeaderboard(LanguageDto language, LeaderboardTypeDto type, LeaderboardTimeRangeDto timeRange,
                                ErrorHandler<List<LeaderboardItemDto>> handler) {
        send(handler, (ok, err) -> new LeaderboardGetRequest(language, type, timeRange, ok, err));
    }

    // Dictionary

    public void loadWordDefinitions(LanguageDto language, String word, ErrorHandler<WordDefinitionsDto> handler) {
        send(handler, (ok, err) -> new DictionaryGetWordDefinitionRequest(language, word, ok, err));
    }

    /**
     * The player's verdicts on a game's words: words marked unaccepted are proposed for adding,
     * words marked accepted for removal.
     */
    public void submitWordFeedback(long gameId, LanguageDto language, Set<String> addAccepted, Set<String> addUnaccepted,
                                   ErrorHandler<Void> handler) {
        // Note the swap: addUnaccepted goes into the request's first list and addAccepted into the
        // second. Both sets are copied into lists when the request is built, so later changes to
        // the sets are not sent; a null set throws here, inside send, before any progress is
        // shown.
        send(handler, (ok, err) -> new DictionarySuggestionsRequest(language, gameId,
                new ArrayList<>(addUnaccepted), new ArrayList<>(addAccepted), ok, err));
    }

    // Rooms and live games

    public void createRoom(LanguageDto language, int timeLimit, int size, String password, ErrorHandler<RoomDto> handler) {
        send(handler, (ok, err) -> new RoomCreateRequest(language, timeLimit, size, password, ok, err));
    }

    public void getRoom(long roomId, ErrorHandler<RoomDto> handler) {
        send(handler, (ok, err) -> new RoomGetRequest(roomId, ok, err));
    }

    public void updateRoom(long roomId, LanguageDto language, int size, int timeLimit, Integer maxNumberOfPlayers,
                           String password, ErrorHandler<RoomDto> handler) {
        // Here size precedes timeLimit; maxNumberOfPlayers is boxed, so null can be passed
        // through.
        send(handler, (ok, err) -> new RoomUpdateRequest(roomId, language, size, timeLimit, maxNumberOfPlayers, password, ok, err));
    }

    /** Joins the room as not ready yet; a locked room needs its password. */
    public void joinRoom(long roomId, String authToken, String password, ErrorHandler<RoomDto> handler) {
        // The authToken argument is not used; setRoomMembership always acts for the stored user
        // id.
        setRoomMembership(roomId, RoomMembershipStateDto.NOT_READY, password, handler);
    }

    public void setRoomMembership(long roomId, RoomMembershipStateDto state, String password, ErrorHandler<RoomDto> handler) {
        // Only the stored user's membership can be changed here; other members are removed through
        // leaveRoom.
        send(handler, (ok, err) -> new RoomUpdateUserRequest(roomId, userId(), state, password, ok, err));
    }

    /** The signed-in user leaves, or the owner removes another member. */
    public void leaveRoom(long roomId, long memberId, ErrorHandler<RoomDto> handler) {
        // Unlike setRoomMembership, the member id comes from the caller.
        send(handler, (ok, err) -> new RoomLeaveRequest(roomId, memberId, ok, err));
    }

    public void resetRoomPoints(long roomId, ErrorHandler<RoomDto> handler) {
        send(handler, (ok, err) -> new RoomResetPointsRequest(roomId, ok, err));
    }

    /** Sends the live game's play so far; the answer holds every member's latest play. */
    public void submitSolution(Long roomId, GameSolutionDto solution, ErrorHandler<GameStandingDto> handler) {
        // Takes the same solution type as the finish calls, but the answer is a GameStandingDto
        // rather than a GameResultDto.
        send(handler, (ok, err) -> new LiveGameUpdateRequest(roomId, solution, ok, err));
    }

    public void finishLiveGame(Long roomId, GameSolutionDto solution, ErrorHandler<GameResultDto> handler) {
        send(handler, (ok, err) -> new LiveGameFinishRequest(roomId, solution, ok, err));
    }
}
