package app.stats.chart;

import java.util.List;

import words2.common.dto.GamePlayStatsDto;

/** The number of games played on the day. */
public class GameCount implements ChartValue<Integer> {

    @Override
    public Integer value(List<GamePlayStatsDto> dayPlays, Integer previous) {
        return dayPlays.size();
    }
}
