package app.animation;

import android.animation.TimeInterpolator;

/** Quadratic ease-in-out: slow at both ends. */
public class EaseInOutInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float t) {
        return t < 0.5f ? 2 * t * t : -1 + (4 - 2 * t) * t;
    }
}
