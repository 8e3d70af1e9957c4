/*
 * Builds a titled chart that adds itself to a parent layout and turns a ChartDataSet into floats
 * and a y range for the inner Plot, which draws them. All three data setters go through
 * setUnitData. It treats null as NaN so the position is skipped, finds the data's min and max,
 * lets bars start at zero, widens the range to the requested span, and formats four labels: top y,
 * bottom y, first x and last x. Plot keeps only the values from the last set call and draws them
 * in onDraw.
 */
package app.stats.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.stats.chart.ChartDataSet;
import app.util.UiHelper;

/**
 * A titled chart appended to a stats layout: bars, or a line for level data sets, in one colour;
 * the y axis is labelled with its top and bottom values, the x axis with its first and last
 * position (days counted from the start date, unless the data set names its positions).
 */
public class ChartView<T extends Number> extends LinearLayout {
    /**
     * The title row; addSwitch appends controls here, after the weighted title.
     */
    private final LinearLayout header;
    private final TextView titleView;
    private final Plot plot;

    public ChartView(LinearLayout parent, @StringRes int title, @ColorInt int color) {
        super(parent.getContext());
        setOrientation(VERTICAL);
        final int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setText(title);
        // Width 0 with weight 1 lets the title fill the row's free space, which pushes switches
        // added later to the end.
        header.addView(titleView, new LayoutParams(0, WRAP_CONTENT, 1));
        addView(header, new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        plot = new Plot(getContext(), color);
        // The plot has a fixed height of 160dp, and onDraw fits the labels inside it.
        addView(plot, new LayoutParams(MATCH_PARENT, dp(160)));
        parent.addView(this, new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    /** Adds a switch at the end of the title row. */
    public SwitchCompat addSwitch(@StringRes int label) {
        final SwitchCompat switchView = new SwitchCompat(getContext());
        switchView.setText(label);
        header.addView(switchView, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        return switchView;
    }

    public void setChartVisible(boolean visible) {
        plot.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setData(ChartDataSet<T> data, Date start) {
        // from and to both 0 give a span of 0, so the y range is just the data's own, widened to 1
        // when it is flat.
        setUnitData(data, 0f, 0f, "", start);
    }

    /** The y axis spans at least to - from (0 and 0: just the data's range). */
    public void setRangeData(ChartDataSet<T> data, float from, float to, Date start) {
        setUnitData(data, from, to, "", start);
    }

    /** As setRangeData, with the unit after the y labels. */
    public void setUnitData(ChartDataSet<T> data, float from, float to, String unit, Date start) {
        final int n = data.size();
        final float[] values = new float[n];
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            final T v = data.get(i);
            // NaN marks a missing value, and Plot skips it: bars leave a gap there, and a line
            // joins the neighbouring points across it.
            values[i] = v == null ? Float.NaN : v.floatValue();
            if (v != null) {
                min = Math.min(min, values[i]);
                max = Math.max(max, values[i]);
            }
        }
        // With no non-null value, min is still +infinity and max -infinity; both become 0 so the
        // arithmetic below stays finite.
        if (min > max) {
            min = max = 0;
        }
        if (!data.isLine()) {
            // Bars grow from zero.
            min = Math.min(min, 0);
            // Covers data that is all negative, so the bar axis still reaches 0.
            max = Math.max(max, 0);
        }
        // The span is to - from, or at least 1 when all values are equal, so Plot's divisor max -
        // min is not zero; e.g. bars 0, 3, 5 with from 0 and to 10 give min 0, max 5, span 10,
        // grow 5, and max becomes 10.
        final float span = Math.max(to - from, max == min ? 1 : 0);
        if (max - min < span) {
            final float grow = span - (max - min);
            // Lines split the extra range evenly below and above the data; bars keep their bottom
            // and get it all on top.
            if (data.isLine()) {
                min -= grow / 2;
                max += grow / 2;
            } else {
                max += grow;
            }
        }
        // Labels go in the order Plot reads them (top y, bottom y, first x, last x); an empty set
        // gets empty x labels because it has no position to name.
        plot.set(values, data.isLine(), min, max, format(max) + unit, format(min) + unit,
                n == 0 ? "" : label(data, 0, start), n == 0 ? "" : label(data, n - 1, start));
    }

    private static String format(float value) {
        // Whole numbers print without decimals (5.0 gives "5"); others get one decimal with a dot,
        // whatever the device locale, e.g. 66.666 gives "66.7".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    /**
     * Uses the data set's own label when it has one; otherwise the index counts days from start,
     * so index 6 from a start on the 1st gives the 7th, formatted by UiHelper.formatDate.
     */
    private String label(ChartDataSet<T> data, int index, Date start) {
        final String label = data.getLabel(index);
        if (label != null) {
            return label;
        }
        final GregorianCalendar day = new GregorianCalendar();
        day.setTime(start);
        day.add(Calendar.DAY_OF_MONTH, index);
        return UiHelper.formatDate(day.getTime());
    }

    private static class Plot extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int color;
        private float[] values = new float[0];
        private boolean line;
        private float min;
        private float max;
        /**
         * Four empty labels until set is called, so onDraw can read indexes 0 to 3 before any data
         * arrives.
         */
        private String[] labels = {"", "", "", ""};

        Plot(Context context, int color) {
            super(context);
            this.color = color;
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                    context.getResources().getDisplayMetrics()));
        }

        /**
         * Keeps the given array itself and asks for a redraw; labels must hold four entries, since
         * onDraw reads them by index.
         */
        void set(float[] values, boolean line, float min, float max, String... labels) {
            this.values = values;
            this.line = line;
            this.min = min;
            this.max = max;
            this.labels = labels;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final float textSize = textPaint.getTextSize();
            // The plot area starts right of the wider y label plus half a text height; top leaves
            // room for the top label's baseline, and bottom leaves room for the x labels.
            final float left = Math.max(textPaint.measureText(labels[0]), textPaint.measureText(labels[1])) + textSize / 2;
            final float top = textSize;
            final float bottom = getHeight() - textSize * 1.5f;
            final float width = getWidth() - left;
            canvas.drawText(labels[0], 0, top, textPaint);
            canvas.drawText(labels[1], 0, bottom, textPaint);
            canvas.drawText(labels[2], left, getHeight() - textSize / 4, textPaint);
            canvas.drawText(labels[3], getWidth() - textPaint.measureText(labels[3]), getHeight() - textSize / 4, textPaint);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(left, bottom, getWidth(), bottom, paint);
            if (values.length == 0) {
                return;
            }
            paint.setColor(color);
            // Each value gets an equal slot and is drawn at the slot's centre.
            final float slot = width / values.length;
            final Path path = new Path();
            boolean open = false;
            for (int i = 0; i < values.length; i++) {
                if (Float.isNaN(values[i])) {
                    continue;
                }
                final float x = left + slot * (i + 0.5f);
                // Maps min to bottom and max to top on a straight scale; setUnitData keeps max -
                // min above zero.
                final float y = bottom - (bottom - top) * (values[i] - min) / (max - min);
                if (!line) {
                    // The pixel row of value 0, from which bars grow up or down.
                    final float zero = bottom - (bottom - top) * -min / (max - min);
                    // Half the bar width: 35% of the slot, at most 1.5 text heights and at least 1
                    // pixel.
                    final float half = Math.max(Math.min(slot * 0.35f, textSize * 1.5f), 1);
                    canvas.drawRect(x - half, Math.min(y, zero), x + half, Math.max(y, zero), paint);
                } else if (open) {
                    path.lineTo(x, y);
                } else {
                    // The first value that is not missing starts the path and is the only one
                    // marked with a dot of radius 3.
                    path.moveTo(x, y);
                    open = true;
                    canvas.drawCircle(x, y, 3, paint);
                }
            }
            if (line) {
                // The path is stroked, then the style goes back to FILL, because the same paint
                // draws the bars and the dot on the next draw.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }
}
