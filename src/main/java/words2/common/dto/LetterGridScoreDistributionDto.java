/*
 * How many players reached each score on one letter grid, keyed by score. The no-argument
 * constructor starts with an empty map.
 */
package words2.common.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LetterGridScoreDistributionDto implements Serializable {
    // score -> number of players who reached it
    public Map<Integer, Integer> numberOfPlayersForScore = new HashMap<>();

    public LetterGridScoreDistributionDto(Map<Integer, Integer> numberOfPlayersForScore) {
        this.numberOfPlayersForScore = numberOfPlayersForScore;
    }

    public LetterGridScoreDistributionDto() {}
}
