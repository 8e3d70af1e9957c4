/*
 * Carries one user's profile statistics: the user, a friend flag, the creation date, per-language
 * stats and per-play stats. The no-argument constructor keeps both lists empty, while the full
 * constructor stores the given lists as passed.
 */
package words2.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDetailedStatsDto implements Serializable {
    public UserDto user;
    public boolean isFriend;
    public Date createdAt;
    public List<UserLanguageStatsDto> userLanguageStats = new ArrayList<>();
    public List<GamePlayStatsDto> gamePlayStats = new ArrayList<>();

    public UserDetailedStatsDto(UserDto user, boolean isFriend, Date createdAt, List<UserLanguageStatsDto> userLanguageStats, List<GamePlayStatsDto> gamePlayStats) {
        this.user = user;
        this.isFriend = isFriend;
        this.createdAt = createdAt;
        this.userLanguageStats = userLanguageStats;
        this.gamePlayStats = gamePlayStats;
    }

    public UserDetailedStatsDto() {}
}
