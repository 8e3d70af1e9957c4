/*
 * Maps progress t to t(2 - t): fast at first, slowing as it reaches 1.
 */
package app.animation;

import android.animation.TimeInterpolator;

/** Quadratic ease-out: ends slowly. */
public class EaseOutInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float t) {
        // t = 0.5 gives 0.75.
        return t * (2 - t);
    }
}
