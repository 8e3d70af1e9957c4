/*
 * Per-word counts for one letter grid across numberOfGames games, keyed by the word itself.
 */
package words2.common.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LetterGridWordsStatisticsDto implements Serializable {
    public int numberOfGames;
    public Map<String, WordStatsDto> wordStats = new HashMap<>();

    public LetterGridWordsStatisticsDto() {}
}
