package words2.common.dto;

import java.io.Serializable;

public class RoomMemberDto implements Serializable {
    public UserDto user;
    public RoomMembershipStateDto state;
    // Points accumulated in this room; reset by DELETE /rooms/{id}/points.
    public int points;

    public RoomMemberDto(UserDto user, RoomMembershipStateDto state, int points) {
        this.user = user;
        this.state = state;
        this.points = points;
    }

    public RoomMemberDto() {}
}
