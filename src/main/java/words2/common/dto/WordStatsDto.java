package words2.common.dto;

import java.io.Serializable;

public class WordStatsDto implements Serializable {
    // Number of games in which the word was found.
    public int found;

    public WordStatsDto() {}
}
