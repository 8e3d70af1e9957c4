package words2.common.dto;

import java.io.Serializable;

public class FriendDto implements Serializable {
    public UserDto user;
    // Head-to-head record against this friend.
    public long wins;
    public long losses;
    public long draws;
    // The friend's current room, or null.
    public Long roomId;

    public FriendDto(UserDto user, long wins, long losses, long draws, Long roomId) {
        this.user = user;
        this.wins = wins;
        this.losses = losses;
        this.draws = draws;
        this.roomId = roomId;
    }

    public FriendDto() {}
}
