package app.stats.chart;

import java.util.List;

import words2.common.dto.GamePlayStatsDto;

/** The number of the day's games of one board size in which all words were found. */
public class CountByMode implements ChartValue<Integer> {
    private final int size;

    public CountByMode(int size) {
        this.size = size;
    }

    @Override
    public Integer value(List<GamePlayStatsDto> dayPlays, Integer previous) {
        int count = 0;
        for (GamePlayStatsDto play : dayPlays) {
            if (play.size == size && play.percentage >= 100) {
                count++;
            }
        }
        return count;
    }
}
