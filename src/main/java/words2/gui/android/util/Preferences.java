/*
 * Stores app settings, account data and short-lived values in shared preferences through the typed
 * getters and putters of BasePreferences, with the word lists kept in the default shared
 * preferences. Seven game settings are kept per user: clearAll copies them under keys prefixed
 * with the current user id and removes the plain keys, and setUserId copies the prefixed values
 * back after storing a new id. applySettings and getSettings turn settings into and out of a map
 * of strings. Several getters are read-once and reset their value after reading, and the saved
 * game is held as Gson JSON.
 */
package words2.gui.android.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Keep;

import app.util.RoomShareHelper;
import app.util.Languages;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.leaderboard.LeaderboardUtils;

import words2.common.dto.LanguageDto;
import words2.common.dto.LeaderboardTimeRangeDto;
import words2.common.dto.LeaderboardTypeDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.game.GameSnapshot;

import app.preferences.BasePreferences;

public class Preferences extends BasePreferences {
    public Preferences(Context context) {
        super(context);
    }

    /**
     * For user 42 and key gameFieldSize this gives id_42_gameFieldSize; with no user the id part
     * is -1.
     */
    private String prefixedKey(String key) {
        long userId = getUserId();
        return "id_" + userId + "_" + key;
    }

    /**
     * Moves a plain key under the current user's prefix and drops the plain key; a missing key
     * leaves both untouched.
     */
    private void migrateString(String key) {
        if (getPreferences().contains(key)) {
            putString(prefixedKey(key), getString(key, null));
            getPreferences().edit().remove(key).apply();
        }
    }
    private void migrateInt(String key) {
        if (getPreferences().contains(key)) {
            putInt(prefixedKey(key), getInt(key, -1));
            getPreferences().edit().remove(key).apply();
        }
    }
    private void migrateBoolean(String key) {
        if (getPreferences().contains(key)) {
            putBoolean(prefixedKey(key), getBoolean(key, false));
            getPreferences().edit().remove(key).apply();
        }
    }
    /**
     * Copies a prefixed value back to the plain key; the prefixed copy stays, and a missing
     * prefixed key leaves the plain value as it is.
     */
    private void restoreString(String key) {
        if (getPreferences().contains(prefixedKey(key)))
            putString(key, getString(prefixedKey(key), ""));
    }
    private void restoreInt(String key) {
        if (getPreferences().contains(prefixedKey(key)))
            putInt(key, getInt(prefixedKey(key), -1));
    }
    private void restoreBoolean(String key) {
        if (getPreferences().contains(prefixedKey(key)))
            putBoolean(key, getBoolean(prefixedKey(key), false));
    }

    public void setUserId(Long userId) {
        // The id is stored before the restores because prefixedKey reads it; null is stored as -1
        // and restores nothing.
        putLong("userId", userId == null ? -1 : userId);
        if (userId != null) {
            restoreInt("gameFieldSize");
            restoreString("gameLanguage");
            restoreBoolean(getStringRes(R.string.vibrate_key));
            restoreBoolean(getStringRes(R.string.rotate_on_shake_key));
            restoreBoolean(getStringRes(R.string.rewardedVideosWifiOnlyKey));
            restoreBoolean(getStringRes(R.string.personalized_ads_key));
            restoreBoolean(getStringRes(R.string.room_locked_key));
        }
    }

    public long getUserId() {
        return getLong("userId", -1);
    }

    /**
     * Only keys present in the map are changed. A non-numeric size or rating status throws
     * NumberFormatException, an unknown language name throws IllegalArgumentException, and any
     * boolean text other than "true" in any case is stored as false.
     */
    public void applySettings(Map<String, String> settings) {
        if (settings == null) {
            return;
        }

        if (settings.containsKey("gameFieldSize")) {
            setGameFieldSize(Integer.parseInt(settings.get("gameFieldSize")));
        }
        if (settings.containsKey("gameLanguage")) {
            setGameLanguage(LanguageDto.valueOf(settings.get("gameLanguage")));
        }
        if (settings.containsKey(getStringRes(R.string.vibrate_key))) {
            putBooleanRes(R.string.vibrate_key, Boolean.parseBoolean(settings.get(getStringRes(R.string.vibrate_key))));
        }
        if (settings.containsKey(getStringRes(R.string.rotate_on_shake_key))) {
            putBooleanRes(R.string.rotate_on_shake_key, Boolean.parseBoolean(settings.get(getStringRes(R.string.rotate_on_shake_key))));
        }
        if (settings.containsKey(getStringRes(R.string.game_grid_long_shadow_key))) {
            putBooleanRes(R.string.game_grid_long_shadow_key, Boolean.parseBoolean(settings.get(getStringRes(R.string.game_grid_long_shadow_key))));
        }
        if (settings.containsKey(getStringRes(R.string.rewardedVideosWifiOnlyKey))) {
            putBooleanRes(R.string.rewardedVideosWifiOnlyKey, Boolean.parseBoolean(settings.get(getStringRes(R.string.rewardedVideosWifiOnlyKey))));
        }
        if (settings.containsKey(getStringRes(R.string.personalized_ads_key))) {
            putBooleanRes(R.string.personalized_ads_key, Boolean.parseBoolean(settings.get(getStringRes(R.string.personalized_ads_key))));
        }
        if (settings.containsKey(getStringRes(R.string.room_locked_key))) {
            putBooleanRes(R.string.room_locked_key, Boolean.parseBoolean(settings.get(getStringRes(R.string.room_locked_key))));
        }
        for (int key : new int[] {R.string.word_stats_key, R.string.hide_notfound_words_key, R.string.rating_classes_key, R.string.game_player_intro_key}) {
            if (settings.containsKey(getStringRes(key))) {
                putBooleanRes(key, Boolean.parseBoolean(settings.get(getStringRes(key))));
            }
        }
        if (settings.containsKey("appRatingStatus")) {
            setAppRatingStatus(Integer.parseInt(settings.get("appRatingStatus")));
        }
    }

    public Map<String, String> getSettings() {
        Map<String, String> settings = new HashMap<>();
        // Sent for information only, for example 1.2/(34); applySettings reads no appVersion key.
        settings.put("appVersion", Words2Application.getVersionName() + "/(" + Words2Application.getVersionCode() + ")");
        settings.put("gameFieldSize", String.valueOf(getGameFieldSize()));
        settings.put("gameLanguage", getGameLanguage().name());
        settings.put(getStringRes(R.string.vibrate_key), String.valueOf(isVibrate()));
        settings.put(getStringRes(R.string.rotate_on_shake_key), String.valueOf(isRotateOnShake()));
        settings.put(getStringRes(R.string.game_grid_long_shadow_key), String.valueOf(isGameGridLongShadow()));
        settings.put(getStringRes(R.string.rewardedVideosWifiOnlyKey), String.valueOf(isRewardedVideosWifiOnly()));
        settings.put(getStringRes(R.string.personalized_ads_key), String.valueOf(isPersonalizedAds()));
        settings.put(getStringRes(R.string.room_locked_key), String.valueOf(isRoomLocked()));
        settings.put(getStringRes(R.string.word_stats_key), String.valueOf(isWordStats()));
        settings.put(getStringRes(R.string.hide_notfound_words_key), String.valueOf(isHideNotFoundWords()));
        settings.put(getStringRes(R.string.rating_classes_key), String.valueOf(isRatingClasses()));
        settings.put(getStringRes(R.string.game_player_intro_key), String.valueOf(isGamePlayerIntro()));
        settings.put("appRatingStatus", String.valueOf(getAppRatingStatus()));
        return settings;
    }

    public void setFriendIds(List<Long> friendIds) {
        Set<String> set = new HashSet<>();
        // Each id is kept as its decimal text, and the new set replaces the stored one.
        for (Long friendId: friendIds) {
            set.add(friendId.toString());
        }
        getPreferences().edit()
                .putStringSet("friendIds", set)
                .apply();
    }

    public void clearAll() {
        // Must run before setUserId(null) below, since prefixedKey reads the current id;
        // afterwards the values would be filed under id -1.
        migrateInt("gameFieldSize");
        migrateString("gameLanguage");
        migrateBoolean(getStringRes(R.string.vibrate_key));
        migrateBoolean(getStringRes(R.string.rotate_on_shake_key));
        migrateBoolean(getStringRes(R.string.rewardedVideosWifiOnlyKey));
        migrateBoolean(getStringRes(R.string.personalized_ads_key));
        migrateBoolean(getStringRes(R.string.room_locked_key));

        setServerAuthToken(null);

        setUserName(null);
        setUserEmail(null);
        setUserId(null);
        setUserIsPremium(false);
        setUserIsAdmin(false);

        setPrevLeaderboardPosition(0);
        setPrevLeaderboardValue(0);

        putLong("setUserDialogShownTimestamp", -1);
        putLong("guestWarningShownTimestamp", -1);

        // Counters, timestamps and the saved game are reset to defaults rather than kept per user.
        putInt("numberOfGamesPlayed", 0);
        setAppRatingStatus(0);
        setFriendIds(new ArrayList<>());

        clearSavedGame();
    }

    public void clearWords() {
        // The word lists live in the default shared preferences, so they are removed there.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove("removedWords").remove("addedWords").apply();
    }

    public String getUserName() {
        return getString("userName", null);
    }

    public void setUserName(String value) {
        putString("userName", value);
    }

    public String getUserEmail() {
        return getString("userEmailAddress", null);
    }

    public void setUserEmail(String value) {
        putString("userEmailAddress", value);
    }

    public boolean isLoggedIn() {
        return getServerAuthToken() != null;
    }

    public void clearServerAuthToken() {
        setServerAuthToken(null);
    }

    public boolean isUserPremium() {
        return getBoolean("userIsPremium", false);
    }

    public void setUserIsPremium(boolean value) {
        putBoolean("userIsPremium", value);
    }

    public boolean isUserAdmin() {
        return getBoolean("userIsAdmin", false);
    }

    public void setUserIsAdmin(boolean value) {
        putBoolean("userIsAdmin", value);
    }

    public void setUserIsTester(boolean value) {
        putBoolean("userIsTester", value);
    }

    public boolean isUserTester() {
        return getBoolean("userIsTester", false);
    }

    public Long getRoomId() {
        long roomId = getLong("roomId", -1);
        // -1 is the stored marker for no room, so a stored -1 reads back as null.
        return roomId == -1 ? null : roomId;
    }

    public void setRoomId(Long roomId) {
        putLong("roomId", roomId == null ? -1 : roomId);
    }

    public Set<String> getRemovedWords() {
        // A set returned by SharedPreferences must not be modified in place, so callers should
        // copy it before changing it.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getStringSet("removedWords", new HashSet<>());
    }

    public Set<String> getAddedWords() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getStringSet("addedWords", new HashSet<>());
    }

    protected <T extends Serializable> T getSerializable(String key, Class<T> tClass) {
        if (getString(key, null) == null)
            return null;
        // Malformed JSON makes Gson throw a JsonParseException subclass, which this method lets
        // through.
        return new Gson().fromJson(getString(key, null), tClass);
    }

    protected <T extends Serializable> void putSerializable(String key, T value) {
        if (value == null)
            putString(key, null);
        else
            putString(key, new Gson().toJson(value));
    }


    public void saveGame(GameSnapshot gameSnapshot) {
        putSerializable("savedGame", gameSnapshot);
    }

    public void clearSavedGame() {
        putSerializable("savedGame", null);
    }

    public GameSnapshot loadSavedGame() {
        // The snapshot is cleared only after a successful parse, so a second call returns null; a
        // parse failure propagates and leaves it stored.
        GameSnapshot result = getSerializable("savedGame", GameSnapshot.class);
        clearSavedGame();
        return result;
    }

    public GameSnapshot loadSavedGameOrNull() {
        try {
            // Unlike loadSavedGame this leaves the snapshot stored and turns unparsable JSON into
            // null.
            return getSerializable("savedGame", GameSnapshot.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public void setServerAuthToken(String serverAuthToken) {
        putString("serverAuthToken", serverAuthToken);
    }

    public String getServerAuthToken() {
        return getString("serverAuthToken", null);
    }

    public int incrementGamesPlayed() {
        int n = getGamesPlayed() + 1;
        putInt("numberOfGamesPlayed", n);
        return n;
    }

    public int getGamesPlayed() {
        return getInt("numberOfGamesPlayed", 0);
    }

    public void setGameFieldSize(int gameFieldSize) {
        putInt("gameFieldSize", gameFieldSize);
    }

    public int getGameFieldSize() {
        return getInt("gameFieldSize", 3);
    }

    public int getGameTimeLimit() {
        // Maps the grid size to seconds: 3 gives 90, 4 gives 180, 5 gives 300; any other stored
        // size throws.
        switch (getGameFieldSize()) {
            case 3:
                return 90;
            case 4:
                return 3 * 60;
            case 5:
                return 5 * 60;
            default:
                throw new IllegalStateException("Unexpected value: " + getGameFieldSize());
        }
    }

    public void setGameLanguage(LanguageDto gameLanguage) {
        putString("gameLanguage", gameLanguage.name());
    }

    public LanguageDto getGameLanguage() {
        // An unknown stored name makes valueOf throw IllegalArgumentException; a stored es is
        // reported as en1.
        final LanguageDto loadedLanguage = LanguageDto.valueOf(getString("gameLanguage", Languages.defaultLanguage().name()));
        if (loadedLanguage == LanguageDto.es)
            return LanguageDto.en1;
        else
            return loadedLanguage;
    }

    public int getGameOverCredits() {
        // Three credits until something is stored.
        int n = getInt("gameOverNumberOfCredits", 3);
        return n;
    }

    public boolean isWordStats() {
        return readBooleanRes(R.string.word_stats_key, R.string.word_stats_default);
    }

    @Keep
    public void setWordStatsEnabled(boolean value) {
        putBooleanRes(R.string.word_stats_key, value);
    }

    public boolean isHideNotFoundWords() {
        return readBooleanRes(R.string.hide_notfound_words_key, R.string.hide_notfound_words_default);
    }

    @Keep
    public void setHideNotFoundWordsEnabled(boolean value) {
        putBooleanRes(R.string.hide_notfound_words_key, value);
    }

    public boolean isRotateOnShake() {
        return readBooleanRes(R.string.rotate_on_shake_key, R.string.rotate_on_shake_default);
    }

    public boolean isVibrate() {
        return readBooleanRes(R.string.vibrate_key, R.string.vibrate_default);
    }

    public boolean isPersonalizedAds() {
        return readBooleanRes(R.string.personalized_ads_key, R.string.personalized_ads_default);
    }

    public boolean isGameGridLongShadow() {
        return readBooleanRes(R.string.game_grid_long_shadow_key, R.string.game_grid_long_shadow_default);
    }

    public boolean isRatingClasses() {
        return readBooleanRes(R.string.rating_classes_key, R.string.rating_classes_default);
    }

    public boolean isGamePlayerIntro() {
        return readBooleanRes(R.string.game_player_intro_key, R.string.game_player_intro_default);
    }

    public boolean isRewardedVideosWifiOnly() {
        return readBooleanRes(R.string.rewardedVideosWifiOnlyKey, R.string.rewardedVideosWifiOnlyDefaultValue);
    }

    public boolean isRoomLocked() {
        return readBooleanRes(R.string.room_locked_key, R.string.room_locked_default);
    }

    public int addCredits(int diff) {
        int n = getGameOverCredits();
        n += diff;
        // Credits never go below zero, for example 3 credits and a diff of -5 store 0.
        if (n < 0)
            n = 0;
        // Reads the stored value again before the put, so the log shows old and new counts.
        Log.i("CREDITS", getGameOverCredits() + "->" + n);
        putInt("gameOverNumberOfCredits", n);
        return n;
    }

    /**
     * The game server's base URL, without a trailing slash: the stored "serverUrl" setting if
     * there is one (e.g. http://127.0.0.1:8080 for the stand-in server), else the default.
     */
    public String getServerUrl() {
        return getString("serverUrl", "https://dev2.wordgame.example:443");
    }

    public void setServerUrl(String url) {
        putString("serverUrl", url);
    }

    /** What an error report carries about this installation besides the stack trace. */
    public String getDebugInfo() {
        return "words2 " + Words2Application.getVersionName() + " (" + Words2Application.getVersionCode() + ")"
                + ", user " + getUserId() + ", server " + getServerUrl()
                + ", Android " + android.os.Build.VERSION.SDK_INT + " " + android.os.Build.MODEL;
    }

    public int getAppRatingStatus() {
        return getInt("appRatingStatus", 0);
    }

    public void setAppRatingStatus(int appRatingStatus) {
        putInt("appRatingStatus", appRatingStatus);
    }

    public boolean isNotTestLab() {
        // Premium users always get false; otherwise only a system setting equal to exactly "true"
        // gives false, and an absent setting gives true.
        if (isUserPremium()) {
            return false;
        }
        String value = Settings.System.getString(getContext().getContentResolver(), "firebase.test.lab");
        return !"true".equals(value);
    }

    public boolean shouldShowSetUserDialog() {
        long lastDialog = getLong("setUserDialogShownTimestamp", -1);
        // Returns true at most once a day and records that moment; a call 23 hours after the last
        // true returns false. A clock set back before the stored time also returns false.
        if (lastDialog != -1 && System.currentTimeMillis() - lastDialog < 1000 * 60 * 60 * 24) { // 1 DAY
            return false;
        }
        putLong("setUserDialogShownTimestamp", System.currentTimeMillis());
        return true;
    }

    public boolean shouldShowGuestWarning() {
        long lastDialog = getLong("guestWarningShownTimestamp", -1);
        // Same rule as shouldShowSetUserDialog with a two-day window; 172,800,000 ms still fits in
        // an int.
        if (lastDialog != -1 && System.currentTimeMillis() - lastDialog < 1000 * 60 * 60 * 24 * 2) { // 2 DAYS
            return false;
        }
        putLong("guestWarningShownTimestamp", System.currentTimeMillis());
        return true;
    }

    public boolean hasNoUserEmail() {
        String email = getUserEmail();
        return email == null || email.isEmpty();
    }

    public String getRoomShareLink() {
        // Only a locked room gets a generated code; an unlocked one returns null.
        if (isRoomLocked()) {
            return RoomShareHelper.generateRoomCode();
        }
        return null;
    }

    public long getPrevLeaderboardPosition() {
        long value = getLong("prevLeaderboardPositionLong", 0);
        // Read-once: the position is reset to 0 after reading, so a second call returns 0.
        resetLeaderboardPosition();
        return value;
    }

    public void setPrevLeaderboardPosition(long value) {
        putLong("prevLeaderboardPositionLong", value);
    }

    public float getPrevLeaderboardValue() {
        // Kept as text and parsed back, so an unparsable stored string throws
        // NumberFormatException.
        String value = getString("prevLeaderboardValue", "0");
        return Float.parseFloat(value);
    }

    public void setPrevLeaderboardValue(float value) {
        putString("prevLeaderboardValue", String.valueOf(value));
    }

    public double getRatingDiff() {
        String s = getString("ratingDiffValue", "0");
        double value = Double.parseDouble(s);
        // Read-once like the leaderboard position: the diff goes back to 0 after reading.
        setRatingDiff(0);
        return value;
    }

    public void setRatingDiff(double value) {
        putString("ratingDiffValue", String.valueOf(value));
    }

    public void saveWordLists(Set<String> removedWords, Set<String> addedWords) {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putStringSet("removedWords", removedWords)
                .putStringSet("addedWords", addedWords)
                .apply();
    }

    public void resetLeaderboardPosition() {
        setPrevLeaderboardPosition(0);
    }

    public String getSelectedLeaderboard() {
        // Defaults to the key for today's score leaderboard.
        return getString("selectedLeaderboard", LeaderboardUtils.leaderboardKey(LeaderboardTypeDto.SCORE, LeaderboardTimeRangeDto.TODAY));
    }

    public void setSelectedLeaderboard(String value) {
        putString("selectedLeaderboard", value);
    }

    public String getStringRes(int id) {
        return getContext().getResources().getString(id);
    }

    protected boolean readBooleanRes(int id, int defaultId) {
        // The default comes from a string resource, so only "true" in any case gives a true
        // default.
        return getBooleanRes(id, Boolean.parseBoolean(getContext().getString(defaultId)));
    }
}
