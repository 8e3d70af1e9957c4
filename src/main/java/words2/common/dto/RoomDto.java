package words2.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoomDto implements Serializable {
    public long id;
    // Null when the room is open.
    public String password;
    public LanguageDto language;
    public int size;
    // Seconds.
    public int timeLimit;
    public int maxNumberOfPlayers;
    public UserDto owner;
    public List<RoomMemberDto> members = new ArrayList<>();
    // The running or upcoming game, or null.
    public GameDto game;
    // Server time at which the game starts; null without a game.
    public Date gameStartTime;
    // Server time when this DTO was produced, to compute the client's clock offset.
    public Date serverTime;

    public RoomDto(long id, String password, LanguageDto language, int size, int timeLimit, int maxNumberOfPlayers, UserDto owner, List<RoomMemberDto> members, GameDto game, Date gameStartTime, Date serverTime) {
        this.id = id;
        this.password = password;
        this.language = language;
        this.size = size;
        this.timeLimit = timeLimit;
        this.maxNumberOfPlayers = maxNumberOfPlayers;
        this.owner = owner;
        this.members = members;
        this.game = game;
        this.gameStartTime = gameStartTime;
        this.serverTime = serverTime;
    }

    public RoomDto() {}
}
