package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import words2.common.dto.LanguageDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;

/**
 * Helper methods to interact with the underlying UI framework independent of an Activity specific context
 */
public class UiHelper {
    /**
     * A fixed locale keeps number output the same on every device, so 0.5 never prints as "0,5".
     */
    private static final Locale LOCALE = new Locale("EN");

    /**
     * Color palette to use in the app
     */
    public static int[] PALETTE = new int[] {
            -4776932, -15906911, -7860657,
            -4246004, -16752540, -16750244,
            -13558894
    };

    /**
     * Accessor index ranges follow the list sizes: shade600, shade700 and shade300 take 0 to 9,
     * shade800, shade500 and shade100 take 0 to 3. Other indexes throw IndexOutOfBoundsException.
     */
    private static final List<Integer> SHADES_600 = new ArrayList<>();

    private static final List<Integer> SHADES_700 = new ArrayList<>();

    private static final List<Integer> SHADES_800 = new ArrayList<>();

    private static final List<Integer> SHADES_500 = new ArrayList<>();

    private static final List<Integer> SHADES_300 = new ArrayList<>();

    private static final List<Integer> SHADES_100 = new ArrayList<>();

    /**
     * Cache for created {@link ColorStateList}
     */
    private static final Map<Integer, ColorStateList> colorStateListCache = new HashMap<>();

    static {
        // The order of these additions fixes each color's index, so reordering changes the color
        // every caller gets.
        SHADES_600.add(-14776091);
        SHADES_600.add(-1754827);
        SHADES_600.add(-12345273);
        SHADES_600.add(-291840);
        SHADES_600.add(-2614432);
        SHADES_600.add(-7461718);
        SHADES_600.add(-10603087);
        SHADES_600.add(-13022805);
        SHADES_600.add(-16742021);
        SHADES_600.add(-4142541);

        SHADES_700.add(-15108398);
        SHADES_700.add(-2937041);
        SHADES_700.add(-13070788);
        SHADES_700.add(-689152);
        SHADES_700.add(-4056997);
        SHADES_700.add(-8708190);
        SHADES_700.add(-11457112);
        SHADES_700.add(-13615201);
        SHADES_700.add(-16746133);
        SHADES_700.add(-5262293);

        SHADES_800.add(-15374912);
        SHADES_800.add(-3790808);
        SHADES_800.add(-13730510);
        SHADES_800.add(-1086464);

        SHADES_500.add(-14575885);
        SHADES_500.add(-769226);
        SHADES_500.add(-11751600);
        SHADES_500.add(-26624);

        SHADES_300.add(-10177034);
        SHADES_300.add(-1739917);
        SHADES_300.add(-8271996);
        SHADES_300.add(-18611);
        SHADES_300.add(-1023342);
        SHADES_300.add(-4560696);
        SHADES_300.add(-6982195);
        SHADES_300.add(-8812853);
        SHADES_300.add(-11684180);
        SHADES_300.add(-2300043);

        SHADES_100.add(-4464901);
        SHADES_100.add(-12846);
        SHADES_100.add(-3610935);
        SHADES_100.add(-8014);
    }

    private final Vibrator vibrator;
    private final Context context;
    private static SimpleDateFormat dateFormat;

    /**
     * Constructor
     *
     * @param context {@link Context} to use
     */
    public UiHelper(Context context) {
        this.context = context;
        // Null when the device offers no vibrator service; vibrate checks for that.
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Format a number in an abbreviated, easier to read manner
     *
     * @param number the number
     * @return the formatted string
     */
    public static String formatNumber(double number) {
        // Anything below 0.0001, negatives included, prints as "0". For example, 2.6 gives "3",
        // 0.004 gives "0.004", 0.05 gives "0.05" and 0.5 gives "0.5".
        if (number < 0.0001) {
            return "0";
        } else if (number >= 1) {
            // From 1 upward no decimals are shown, so 1.49 gives "1".
            return String.format(LOCALE, "%d", Math.round(number));
        } else if (number < 0.01) {
            // Smaller ranges get more decimals so small values keep a significant digit. trim then
            // strips trailing zeros, so 0.0099 formats as "0.010" and becomes "0.01".
            return trim(String.format(LOCALE, "%.03f", number));
        } else if (number < 0.1) {
            return trim(String.format(LOCALE, "%.02f", number));
        } else {
            return trim(String.format(LOCALE, "%.01f", number));
        }
    }

    /**
     * Make a ColorStateList for a color int
     *
     * @param color the color
     * @return the ColorStateList
     */
    public static ColorStateList colorStateList(int color) {
        // One entry is added per distinct color and entries are never removed, so the cache grows
        // with the number of colors used.
        ColorStateList result = colorStateListCache.get(color);
        if (result == null) {
            result = ColorStateList.valueOf(color);
            colorStateListCache.put(color, result);
        }
        return result;
    }

    /**
     * Format a date in the short default format without its year
     *
     * @param date the date
     * @return the formatted date
     */
    public static String formatDate(Date date) {
        // The pattern is built once from the default locale on first use, so a later locale change
        // is not picked up. The SimpleDateFormat is shared by all callers and is not thread-safe.
        if (dateFormat == null) {
            dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            // drop the year component
            String pattern = dateFormat.toPattern();
            // Removes the year letters and the separators around them. "M/d/yy" becomes "M/d" and
            // "dd.MM.yy" becomes "dd.MM".
            pattern = pattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
            dateFormat.applyPattern(pattern);
        }
        return dateFormat.format(date);
    }

    /**
     * Get a string of bullet points
     *
     * @param length the number of bullet points to include
     * @return the string of bullet points
     */
    public static String bullets(int length) {
        // A zero or negative length gives an empty string.
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < length; i++) {
            buffer.append('\u2022');
        }
        return buffer.toString();
    }

    /**
     * Format milliseconds in a more compact manner
     *
     * @param millis to format
     * @return the formatted string
     */
    public static String formatSecondsShort(long millis) {
        // Negative input is treated as zero and prints "0.0".
        if (millis < 0) {
            millis = 0;
        }
        int roundedSeconds = Math.round((float) millis / 1000);

        // The switch to minutes uses the rounded value. 10499 ms gives "10.4", while 10500 ms
        // rounds to 11 and gives "0:11". 75400 ms gives "1:15".
        if (roundedSeconds > 10) { // display longer numbers in minutes and seconds format
            long min = roundedSeconds / 60;
            int sec = roundedSeconds % 60;
            return min + ":" + (sec < 10 ? "0" : "") + sec;
        }

        // Tenths are truncated, not rounded.
        int tenths = (int) (millis % 1000 / 100);

        return (millis / 1000) + "." + tenths; // display small numbers with a tenth of a second
    }

    /**
     * Format seconds in a longer manner
     *
     * @param seconds to format
     * @return the formatted string
     */
    public static String formatSeconds(int seconds) {
        // Negative input prints "0:00". Minutes are not capped: 125 gives "2:05" and 3600 gives
        // "60:00".
        if (seconds < 0) {
            seconds = 0;
        }
        long min = seconds / 60;
        int sec = seconds % 60;
        return min + ":" + (sec < 10 ? "0" : "") + sec;
    }

    /**
     * Format milliseconds into a minutes:seconds.tenths string
     *
     * @param millis the milliseconds to format
     * @return the formatted string
     */
    public static String formatMillis(long millis) {
        // Tenths are truncated and minutes are not capped. 65432 gives "1:05.4" and 3723400 gives
        // "62:03.4".
        int seconds = (int)(millis / 1000);
        long min = seconds / 60;
        int sec = seconds % 60;
        int tenths = (int) (millis % 1000 / 100);
        return min + ":" + (sec < 10 ? "0" : "") + sec + "." + tenths;
    }

    /**
     * Apply common styling to a row
     *
     * @param row   to style
     * @param color the background tint color
     */
    public static void styleRow(View row, int color) {
        row.setBackground(ContextCompat.getDrawable(row.getContext(), R.drawable.row_background));
        row.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * Show a snackbar with a certain string resource
     *
     * @param parent     the parent view
     * @param message    the message's string resource identifier
     * @param length     the snackbar length (e.g. Snackbar.LENGTH_LONG)
     * @param actionRes  the string resource for the action label
     * @param action     the code to run when the action is clicked
     * @param longPress  code to run when the message is long pressed
     */
    public void showSnackbarWithAction(View parent, int message, int length, int actionRes, Runnable action, Runnable longPress) {
        showSnackbar(parent, parent.getResources().getString(message), length, actionRes, action, longPress);
    }

    /**
     * Show a snackbar with a certain string resource
     *
     * @param parent  the parent view
     * @param message the message's string resource identifier
     * @param length  the snackbar length (e.g. Snackbar.LENGTH_LONG)
     */
    public void showSnackbarResId(View parent, int message, int length) {
        // A null action makes showSnackbar use its OK label, so the -1 action resource is never
        // looked up.
        showSnackbarWithAction(parent, message, length, -1, null, null);
    }

    /**
     * Show a snackbar with a certain message text
     *
     * @param parent  the parent view
     * @param message the message's text
     * @param length  the snackbar length (e.g. Snackbar.LENGTH_LONG)
     */
    public void showSnackbarText(View parent, String message, int length) {
        showSnackbar(parent, message, length, -1, null, null);
    }

    /**
     * Show a snackbar - the method that all other show snackbar methods end up calling
     *
     * @param parent     the parent view
     * @param message    the message's text
     * @param length     the snackbar length (e.g. Snackbar.LENGTH_LONG)
     * @param actionRes  the string resource for the action label
     * @param action     the code to run when the action is clicked, or null for a dismissing OK action
     * @param longPress  code to run when the message is long pressed
     */
    public void showSnackbar(View parent, String message, int length, int actionRes, Runnable action, Runnable longPress) {
        Snackbar snackbar = Snackbar.make(parent, message, length);
        View view = snackbar.getView();
        // A fixed dark background and light text are applied to every snackbar regardless of
        // theme.
        view.setBackgroundTintList(colorStateList(0xFF212121));
        TextView text = view.findViewById(R.id.snackbar_text);
        text.setTextColor(0xFFFAFAFA);
        if (longPress != null) {
            text.setOnLongClickListener(
                    target -> runAndConsume(longPress, target)
            );
        }
        // Without an action the button reads OK and only dismisses; actionRes is used only when an
        // action is given.
        if (action == null) {
            snackbar.setAction(R.string.ok, target -> dismissSnackbar(snackbar, target));
        } else {
            snackbar.setAction(actionRes, target -> runAction(action, target));
        }
        snackbar.setActionTextColor(0xFFFFB300);
        snackbar.show();
    }

    /**
     * Run a Runnable, then return false
     *
     * @param runnable to run
     * @param target the View target of the run call
     * @return false always
     */
    private static boolean runAndConsume(Runnable runnable, View target) {
        // Returning false leaves the long click unconsumed, so the view's own long-click handling
        // still runs.
        runnable.run();
        return false;
    }

    /**
     * Dismiss the Snackbar
     *
     * @param snackbar  the snackbar to dismiss
     * @param target    the View target of the dismiss call
     */
    private static void dismissSnackbar(Snackbar snackbar, View target) {
        snackbar.dismiss();
    }

    /**
     * Run the application action
     *
     * @param action    the Runnable to run
     * @param target    the View target of the run call
     */
    private static void runAction(Runnable action, View target) {
        action.run();
    }

    /**
     * Vibrate the device
     *
     * @param force whether to force vibrating
     */
    public void vibrate(boolean force) {
        // force bypasses the user's vibration setting. Each vibration lasts 50 ms.
        if (vibrator != null && (Words2Application.getPreferences().isVibrate() || force)) {
            vibrator.vibrate(50);
        }
    }

    /**
     * Vibrate the device, based on user preferences
     */
    public void vibrateIfEnabled() {
        vibrate(false);
    }

    /**
     * Remove ending zeros from a decimal number
     *
     * @param number the number to trim
     * @return the trimmed number
     */
    private static String trim(String number) {
        // Strips every trailing '0' character and then a bare point, so it must only see strings
        // with a decimal part: "1.0" becomes "1", but "100" would become "1".
        while (number.endsWith("0")) {
            number = number.substring(0, number.length() - 1);
        }
        return number.endsWith(".") ? number.substring(0, number.length() - 1) : number;
    }

    /**
     * Animate a RecyclerView
     *
     * @param list RecyclerView to animate
     */
    public void animateList(RecyclerView list) {
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        animation.setOrder(LayoutAnimationController.ORDER_NORMAL);
        list.setLayoutAnimation(animation);
        list.scheduleLayoutAnimation(); // make sure it fires
    }

    /**
     * Describe a game
     *
     * @param language the game language
     * @param size     the game size
     * @return the game description
     */
    public String describeGame(LanguageDto language, int size) {
        String sizeDescription;
        String languageName = context.getString(Languages.getNameResource(language));
        // Labels exist only for sizes 3, 4 and 5.
        switch (size) {
            case 3:
                sizeDescription = context.getString(R.string._3x3);
                break;
            case 4:
                sizeDescription = context.getString(R.string._4x4);
                break;
            case 5:
                sizeDescription = context.getString(R.string._5x5);
                break;
            default:
                sizeDescription = context.getString(-1);
        }
        return languageName + " \u2013 " + sizeDescription;
    }

    /**
     * Number formatted with one decimal place
     *
     * @param number the number to format
     * @return the formatted number
     */
    public static String formatOneDecimal(double number) {
        // Unlike formatNumber, trailing zeros are kept here: 2.0 gives "2.0".
        return String.format(LOCALE, "%.01f", number);
    }

    /**
     * Number formatted with two decimal places
     *
     * @param number the number to format
     * @return the formatted number
     */
    public static String formatTwoDecimals(double number) {
        return String.format(LOCALE, "%.02f", number);
    }

    /**
     * Number formatted as a square
     *
     * @param number the number to format
     * @return the formatted number
     */
    public static String formatSquare(int number) {
        // For example, 4 gives "4 × 4".
        return String.valueOf(number) + " \u00d7 " + number;
    }

    /**
     * Color index from first list
     *
     * @param index the color index
     * @return the color
     */
    public static int shade600(int index) {
        return SHADES_600.get(index);
    }

    /**
     * Color index from second list
     *
     * @param index the color index
     * @return the color
     */
    public static int shade700(int index) {
        return SHADES_700.get(index);
    }

    /**
     * Color index from third list
     *
     * @param index the color index
     * @return the color
     */
    public static int shade800(int index) {
        return SHADES_800.get(index);
    }

    /**
     * Color index from fourth list
     *
     * @param index the color index
     * @return the color
     */
    public static int shade500(int index) {
        return SHADES_500.get(index);
    }

    /**
     * Color index from fifth list
     *
     * @param index the color index
     * @return the color
     */
    public static int shade300(int index) {
        return SHADES_300.get(index);
    }

    /**
     * Light tones of the players' colours (blue, red, green, orange), index 0 to 3.
     */
    public static int shade100(int index) {
        return SHADES_100.get(index);
    }

    /**
     * Decimal formatted with two decimal places
     *
     * @param number the number to format
     * @return the formatted number
     */
    public static String formatDecimal(double number) {
        // Same output as formatTwoDecimals: 1.5 gives "1.50".
        return formatTwoDecimals(number);
    }

    /**
     * Get the application version
     *
     * @param context to get the version from
     * @return the version or empty string if not found
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return version;
    }
}
