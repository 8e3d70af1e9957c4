package words2.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// The latest play of every member of a live game.
public class GameStandingDto implements Serializable {
    public List<GamePlayDto> gamePlays = new ArrayList<>();

    public GameStandingDto(List<GamePlayDto> gamePlays) {
        this.gamePlays = gamePlays;
    }

    public GameStandingDto() {}
}
