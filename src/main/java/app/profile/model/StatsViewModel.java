/*
 * Loads and holds one user's detailed statistics for a profile screen: loadStats requests them for
 * the session user, and onStatsLoaded builds a ChartContext and a per-language map before
 * publishing the DTO through statsData. setSession must come first, since getUserId and isRobot
 * read session without a null check. history and languageStats stay null until the first reply
 * arrives, which hasStats and hasLanguageStats detect.
 */
package app.profile.model;

import android.app.Activity;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import words2.common.dto.GamePlayStatsDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.UserDetailedStatsDto;
import words2.common.dto.UserLanguageStatsDto;
import words2.common.dto.UserTypeDto;
import words2.gui.android.Words2Application;

import app.stats.chart.ChartContext;

import app.async.ErrorHandler;

public class StatsViewModel extends ViewModel {
    private UserContext session;
    private MutableLiveData<UserDetailedStatsDto> statsData = new MutableLiveData<>();
    private ChartContext history;
    private Map<LanguageDto, UserLanguageStatsDto> languageStats;

    /**
     * True at the first play of this size in the language's date-grouped history. history must
     * already exist, so callers check hasStats first.
     */
    private boolean hasGameOfSize(LanguageDto language, int size) {
        List<List<GamePlayStatsDto>> playHistory = history.getPlaysByDate(language);
        for (List<GamePlayStatsDto> datePlays : playHistory) {
            for (GamePlayStatsDto play : datePlays) {
                if (play.size == size) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onStatsLoaded(UserDetailedStatsDto detailedStatsDto) {
        // history and languageStats are filled before setValue, so the observers it notifies find
        // them ready.
        history = new ChartContext(detailedStatsDto, new GregorianCalendar());
        languageStats = new HashMap<>();
        for (UserLanguageStatsDto item : detailedStatsDto.userLanguageStats) {
            final LanguageDto key = item.language;
            // LanguageDto.es entries are skipped, and a repeated language keeps its later entry.
            if (key == LanguageDto.es) {
                continue;
            }
            languageStats.put(key, item);
        }
        statsData.setValue(detailedStatsDto);
    }

    /**
     * Picks the language with the most games by totalGames, or null for an empty map. Because the
     * test is >=, a tie goes to the entry the HashMap yields last, so languages with 5 and 5 games
     * may return either one.
     */
    public LanguageDto getFavoriteLanguage() {
       LanguageDto result = null;
       int max = 0;
       for (UserLanguageStatsDto item : languageStats.values()) {
           int games = totalGames(item);
           if (games >= max) {
               max = games;
               result = item.language;
           }
       }
       return result;
    }

    /**
     * Keeps the requested size if the language has a play of it, else tries the other sizes of 3,
     * 4 and 5, else returns it unchanged. With 4 requested and plays only of size 5, the result is
     * 5.
     */
    public int findBoardSizeWithGames(LanguageDto language, int initialBoardSize) {
        if (!hasStats()) {
            return initialBoardSize;
        }
        Set<Integer> sizes = new HashSet<>();
        sizes.add(3);
        sizes.add(4);
        sizes.add(5);
        if (hasGameOfSize(language, initialBoardSize)) {
            return initialBoardSize;
        }
        sizes.remove(initialBoardSize);
        for (int size : sizes) {
            if (hasGameOfSize(language, size)) {
                return size;
            }
        }
        return initialBoardSize;
    }

    /**
     * A robot user's per-size counts are summed, so 2 + 3 + 1 gives 6; other users use
     * numberOfGames.
     */
    public int totalGames(UserLanguageStatsDto stats) {
        if (isRobot()) {
            return stats.numberOf3x3games + stats.numberOf4x4games + stats.numberOf5x5games;
        }
        return stats.numberOfGames;
    }

    public MutableLiveData<UserDetailedStatsDto> loadStats(Activity activity) {
        Words2Application.getAsyncManager().loadUserDetailedStats(
                getUserId(),
                new ErrorHandler<>(activity, this::onStatsLoaded)
        );
        return statsData;
    }

    /**
     * Edits the loaded DTO in place without setValue, so observers are not notified.
     */
    public void setFriend(boolean isFriend) {
        if (hasStats()) {
            statsData.getValue().isFriend = isFriend;
        }
    }

    public ChartContext getHistory() {
        return history;
    }

    public String getUserName() {
        return statsData.getValue().user.name;
    }

    public UserContext getUserSession() {
        return session;
    }

    public UserDetailedStatsDto getDetailedStats() {
        return statsData.getValue();
    }

    public Long getUserId() {
        return session.user.id;
    }

    public Map<LanguageDto, UserLanguageStatsDto> getLanguageStats() {
        return languageStats;
    }

    public boolean hasStats() {
        return statsData.getValue() != null;
    }

    public boolean hasLanguageStats() {
        return languageStats != null;
    }

    public boolean isFriend() {
        return hasStats() && statsData.getValue().isFriend;
    }

    public boolean isRobot() {
        return session.user.type == UserTypeDto.ROBOT;
    }

    public void setSession(UserContext session) {
        this.session = session;
    }
}
