/*
 * Squares animation progress, so motion starts slowly and then speeds up.
 */
package app.animation;

import android.animation.TimeInterpolator;

/** Quadratic ease-in: starts slowly. */
public class EaseInInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float t) {
        // t = 0.5 gives 0.25.
        return t * t;
    }
}
