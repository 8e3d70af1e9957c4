package app.stats.chart;

import java.util.ArrayList;
import java.util.List;

import words2.common.dto.GamePlayStatsDto;
import words2.common.dto.LanguageDto;

/** One value per day of the context, in one language. */
public class ChartSeries<T extends Number> implements ChartDataSet<T> {
    private final List<T> values = new ArrayList<>();

    public ChartSeries(ChartContext context, LanguageDto language, ChartValue<T> value) {
        final List<List<GamePlayStatsDto>> days = context.getPlaysByDate(language);
        T previous = null;
        for (int i = 0; i < days.size(); i++) {
            previous = i == days.size() - 1 ? value.today(days.get(i), previous) : value.value(days.get(i), previous);
            values.add(previous);
        }
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public T get(int index) {
        return values.get(index);
    }

    /** A series of only missing or zero values has nothing to show. */
    @Override
    public boolean hasData() {
        for (T v : values) {
            if (v != null && v.doubleValue() != 0) {
                return true;
            }
        }
        return false;
    }
}
