package words2.common.dto;

// Joining a room sends NOT_READY; the game starts once members are READY; PLAYING while it runs.
public enum RoomMembershipStateDto {
    NOT_READY, READY, PLAYING
}
