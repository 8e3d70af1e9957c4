package app.stats.chart;

/** The values a ChartView plots, one per x position. */
public interface ChartDataSet<T extends Number> {

    int size();

    /** @return the value at the position, or null when there is none */
    T get(int index);

    /** @return whether there is anything worth plotting */
    boolean hasData();

    /** @return true to join the values with a line, false to draw bars */
    default boolean isLine() {
        return false;
    }

    /** @return the x label of the position, or null when the positions are days from the chart's start date */
    default String getLabel(int index) {
        return null;
    }
}
