package app.profile.model;

import android.app.Activity;

import androidx.lifecycle.a0_2;
import androidx.lifecycle.s_2;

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

import app.stats.ChartContext;

import app.async.ErrorHandler;

public class StatsViewModel extends a0_2 {
    private UserContext session;
    private s_2<UserDetailedStatsDto> statsData = new s_2<>();
    private ChartContext history;
    private Map<LanguageDto, UserLanguageStatsDto> languageStats;

    private boolean hasGameOfSize(LanguageDto l, int size) {
        // Requires history, which is only set by onStatsLoaded.
        List<List<GamePlayStatsDto>> playHistory = history.getPlaysByDate(l);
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
        history = new ChartContext(detailedStatsDto, new GregorianCalendar());
        languageStats = new HashMap<>();
        for (UserLanguageStatsDto item : detailedStatsDto.userLanguageStats) {
            final LanguageDto key = item.language;
            // es entries are left out, so they never appear in getLanguageStats or as the favorite
            // language. A later entry for the same language replaces an earlier one.
            if (key == LanguageDto.es) {
                continue;
            }
            languageStats.put(key, item);
        }
        statsData.o(detailedStatsDto);
    }

    public LanguageDto getFavoriteLanguage() {
       LanguageDto result = null;
       int max = 0;
       for (UserLanguageStatsDto item : languageStats.values()) {
           int games = totalGames(item);
           // With >=, ties go to the later item in HashMap order, which is unspecified. An item
           // with zero games can still win. Returns null only when the map is empty.
           if (games >= max) {
               max = games;
               result = item.language;
           }
       }
       return result;
    }

    public int findBoardSizeWithGames(LanguageDto l, int initialBoardSize) {
        // Returns initialBoardSize when there are no stats, when that size has games, or when none
        // of 3, 4 or 5 has any.
        if (!hasStats()) {
            return initialBoardSize;
        }
        Set<Integer> sizes = new HashSet<>();
        sizes.add(3);
        sizes.add(4);
        sizes.add(5);
        if (hasGameOfSize(l, initialBoardSize)) {
            return initialBoardSize;
        }
        sizes.remove(initialBoardSize);
        // The remaining sizes are tried in HashSet iteration order.
        for (int size : sizes) {
            if (hasGameOfSize(l, size)) {
                return size;
            }
        }
        return initialBoardSize;
    }

    public int totalGames(UserLanguageStatsDto stats) {
        // For robots this is a sum of the per-size counts, e.g. 2 + 5 + 1 = 8.
        if (isRobot()) {
            return stats.numberOf3x3games + stats.numberOf4x4games + stats.numberOf5x5games;
        }
        return stats.numberOfGames;
    }

    public s_2<UserDetailedStatsDto> loadStats(Activity activity) {
        final StatsViewModel that = this;
        Words2Application.getHelper().loadUserDetailedStats(
                getUserId(),
                new ErrorHandler<>(activity, that::onStatsLoaded)
        );
        // The same statsData instance is returned on every call. Loaded data arrives through
        // onStatsLoaded.
        return statsData;
    }

    public void setFriend(boolean isFriend) {
        // Without stats this does nothing.
        if (hasStats()) {
            statsData.f().isFriend = isFriend;
        }
    }

    public ChartContext getHistory() {
        return history;
    }

    public String getUserName() {
        // Throws NullPointerException when hasStats() is false.
        return statsData.f().user.name;
    }

    public UserContext getUserSession() {
        return session;
    }

    public UserDetailedStatsDto getDetailedStats() {
        return statsData.f();
    }

    public Long getUserId() {
        // Requires setSession to have been called first, as does isRobot.
        return session.user.id;
    }

    public Map<LanguageDto, UserLanguageStatsDto> getLanguageStats() {
        return languageStats;
    }

    public boolean hasStats() {
        return statsData.f() != null;
    }

    public boolean hasLanguageStats() {
        return languageStats != null;
    }

    public boolean isFriend() {
        return hasStats() && statsData.f().isFriend;
    }

    public boolean isRobot() {
        return session.user.type == UserTypeDto.ROBOT;
    }

    public void setSession(UserContext res) {
        this.session = res;
    }
}
