package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Provides interpolators and some utility methods.
 */
public class Interpolators {

    public final static TimeInterpolator linearInterpolator = new LinearInterpolator();
    public final static TimeInterpolator easeOutInterpolator = new EaseOutInterpolator();
    public final static TimeInterpolator easeInInterpolator = new EaseInInterpolator();
    public final static TimeInterpolator easeInOutInterpolator = new EaseInOutInterpolator();
    public final static TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Linear interpolation, or lerp
     *
     * @param a lerp start
     * @param b lerp end
     * @param t interpolation factor 0..1.
     * @return interpolated float
     */
    public static float lerp(float a, float b, float t) {
        // The factor is not clamped, so t outside 0..1 extrapolates; lerp(10, 20, 0.25) gives
        // 12.5.
        return a + t * (b - a);
    }

    /**
     * @param x start
     * @param y end
     * @param v1 first split
     * @param v2 second split
     * @param v float to lerp
     * @return x below v1, y above v2, otherwise the interpolated value
     */
    public static float clampedLerp(float x, float y, float v1, float v2, float v) {
        if (v < v1) {
            return x;
        } else if (v > v2) {
            return y;
        }
        // Maps v from v1..v2 onto 0..1 and expects v1 below v2; v = 3 with splits 2 and 6 gives
        // factor 0.25.
        return lerp(x, y, (v - v1) / (v2 - v1));
    }

    /**
     * Interpolate between two int values
     *
     * @param a interpolation start
     * @param b interpolation end
     * @param t interpolation factor
     * @return int
     */
    public static int lerpInt(int a, int b, float t) {
        // Only the offset is rounded, so t = 0 and t = 1 return a and b exactly; lerpInt(0, 10,
        // 0.25) rounds 2.5 to 3.
        return a + (Math.round(t * (b - a)));
    }
}
