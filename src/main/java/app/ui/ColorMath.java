package app.ui;

import android.graphics.Color;

/**
 * Colour arithmetic on ARGB ints in HSV space; alpha is kept.
 */
public final class ColorMath {

    private ColorMath() {
    }

    /** Adds the deltas to saturation and value, each clamped to 0..1 (-1 saturation gives grey). */
    public static int adjust(int color, float saturationDelta, float valueDelta) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = clamp01(hsv[1] + saturationDelta);
        hsv[2] = clamp01(hsv[2] + valueDelta);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** Rotates the hue by the given degrees, wrapping around 0..360. */
    public static int shiftHue(int color, float degrees) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[0] = ((hsv[0] + degrees) % 360f + 360f) % 360f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** Mixes the colour with white; percent 0 keeps it, 100 gives white. */
    public static int lighten(int color, float percent) {
        float f = clamp01(percent / 100f);
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (255 - Color.red(color)) * f),
                Math.round(Color.green(color) + (255 - Color.green(color)) * f),
                Math.round(Color.blue(color) + (255 - Color.blue(color)) * f));
    }

    /** RRGGBB, six hex digits without '#'. */
    public static String toHexString(int color) {
        return String.format("%06X", color & 0xFFFFFF);
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
