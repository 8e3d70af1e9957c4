package app.stats.chart;

import java.util.List;

import words2.common.dto.GamePlayStatsDto;

/**
 * The rating at the end of each day: the rating after the day's last game, carried over days
 * without games, none before the first game; today it is the user's current rating.
 */
public class RatingValue implements ChartValue<Double> {
    private final double currentRating;

    public RatingValue(double currentRating) {
        this.currentRating = currentRating;
    }

    @Override
    public Double value(List<GamePlayStatsDto> dayPlays, Double previous) {
        return dayPlays.isEmpty() ? previous : Double.valueOf(dayPlays.get(dayPlays.size() - 1).rating);
    }

    @Override
    public Double today(List<GamePlayStatsDto> dayPlays, Double previous) {
        return currentRating;
    }
}
