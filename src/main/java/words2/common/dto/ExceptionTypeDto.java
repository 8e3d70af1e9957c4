package words2.common.dto;

public enum ExceptionTypeDto {
    AUTHENTICATION_ERROR,
    // ExceptionDto.data holds the milliseconds left until the running game ends.
    GAME_IN_PROGRESS,
    PASSWORD_REQUIRED,
    ROOM_FULL,
    ACCOUNT_ALREADY_USED,
    FRIEND_LIST_FULL,
    GAME_TIMEOUT
}
