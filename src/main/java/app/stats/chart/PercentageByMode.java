package app.stats.chart;

import java.util.List;

import words2.common.dto.GamePlayStatsDto;

/** The share, in percent, of the day's games of one board size in which all words were found; none without such games. */
public class PercentageByMode implements ChartValue<Float> {
    private final int size;

    public PercentageByMode(int size) {
        this.size = size;
    }

    @Override
    public Float value(List<GamePlayStatsDto> dayPlays, Float previous) {
        int games = 0;
        int complete = 0;
        for (GamePlayStatsDto play : dayPlays) {
            if (play.size == size) {
                games++;
                if (play.percentage >= 100) {
                    complete++;
                }
            }
        }
        return games == 0 ? null : complete * 100f / games;
    }
}
