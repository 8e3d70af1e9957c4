/*
 * Counts the games of one board size by finishing place, over all days of the context in one
 * language, so a ChartView can draw them as bars labelled #1, #2 and so on. The array starts with
 * four slots and grows to the highest place seen, and games with a place below 1 are skipped.
 */
package app.stats.chart;

import java.util.Arrays;
import java.util.List;

import words2.common.dto.GamePlayStatsDto;
import words2.common.dto.LanguageDto;

/** How often the user finished 1st, 2nd, … in games of one board size (at least four places). */
public class ResultDistribution implements ChartDataSet<Integer> {
    /**
     * Index i holds the count for place i + 1, and there are at least four slots, so places 1 to 4
     * are always plotted even when they are zero.
     */
    private int[] counts = new int[4];

    public ResultDistribution(ChartContext context, LanguageDto language, int size) {
        for (List<GamePlayStatsDto> day : context.getPlaysByDate(language)) {
            for (GamePlayStatsDto play : day) {
                if (play.size == size && play.position >= 1) {
                    if (play.position > counts.length) {
                        // Grows to exactly the new place, so a 6th place seen with 4 slots gives 6
                        // slots, and the two new ones start at zero.
                        counts = Arrays.copyOf(counts, play.position);
                    }
                    counts[play.position - 1]++;
                }
            }
        }
    }

    @Override
    public int size() {
        return counts.length;
    }

    @Override
    public Integer get(int index) {
        return counts[index];
    }

    @Override
    public boolean hasData() {
        for (int count : counts) {
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getLabel(int index) {
        return "#" + (index + 1);
    }
}
