package app.profile.model;

import java.io.Serializable;

import words2.common.dto.UserDto;

public class UserContext implements Serializable {
    public final UserDto user;
    public final boolean friend;
    public final Integer paletteIndex;

    /**
     * Fields are final and set once here; paletteIndex may be null.
     */
    public UserContext(UserDto user, boolean friend, Integer paletteIndex) {
        this.user = user;
        this.friend = friend;
        this.paletteIndex = paletteIndex;
    }
}
