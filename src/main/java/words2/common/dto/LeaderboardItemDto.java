/*
 * Carries one leaderboard row: position, user id, name and type, and a double value. Position,
 * name and type can be changed later through setters, while id and value are fixed once
 * constructed.
 */
package words2.common.dto;

import java.io.Serializable;

public class LeaderboardItemDto implements Serializable {
    private long position;
    private long userId;
    private String userName;
    private UserTypeDto userType;
    private double value;

    public LeaderboardItemDto(long position, long userId, UserTypeDto userType, String userName, double value) {
        this.position = position;
        this.userId = userId;
        this.userType = userType;
        this.userName = userName;
        this.value = value;
    }

    /**
     * Leaves userName and userType null until their setters run.
     */
    public LeaderboardItemDto(long position, long userId, double value) {
        this.position = position;
        this.userId = userId;
        this.value = value;
    }

    public LeaderboardItemDto() {}

    /**
     * The cast truncates toward zero: 12.9 gives 12 and -1.5 gives -1.
     */
    public long getLongValue() {
        return (long)this.value;
    }

    public long getPosition() {
        return position;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public UserTypeDto getUserType() {
        return userType;
    }

    public double getValue() {
        return value;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(UserTypeDto userType) {
        this.userType = userType;
    }
}
