package app.stats.chart;

import java.util.List;

import words2.common.dto.GamePlayStatsDto;

/** Computes one day's value of a chart series from that day's games. */
public interface ChartValue<T extends Number> {

    /**
     * @param dayPlays the day's games, oldest first
     * @param previous the previous day's value, null on the first day or when it had none
     * @return the day's value, or null for no point on that day
     */
    T value(List<GamePlayStatsDto> dayPlays, T previous);

    /** The value for today, the last day of the series. */
    default T today(List<GamePlayStatsDto> dayPlays, T previous) {
        return value(dayPlays, previous);
    }
}
