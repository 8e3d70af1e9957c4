package app.stats.chart;

import words2.common.dto.LanguageDto;

/** A series of levels, such as the rating, drawn as a line; any known value, zero included, is data. */
public class ChartDataPoint<T extends Number> extends ChartSeries<T> {

    public ChartDataPoint(ChartContext context, LanguageDto language, ChartValue<T> value) {
        super(context, language, value);
    }

    @Override
    public boolean hasData() {
        for (int i = 0; i < size(); i++) {
            if (get(i) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLine() {
        return true;
    }
}
