// Stand-in for MPAndroidChart's easing functions (not served here): the two curves the app animates with.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    /** Maps the animation's elapsed fraction (0..1) to the drawn fraction. */
    public interface EasingFunction extends TimeInterpolator {
    }

    /** Starts slowly along a quarter circle: 1 - sqrt(1 - t^2). */
    public static final EasingFunction EaseInCirc = t -> (float) (1 - Math.sqrt(1 - t * t));

    /** Quadratic in the first half, mirrored in the second. */
    public static final EasingFunction EaseInOutQuad = t -> t < 0.5f ? 2 * t * t : 1 - (2 - 2 * t) * (2 - 2 * t) / 2;
}
