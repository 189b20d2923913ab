/*
 * Constructs a WindowInsetsAnimation directly from the type mask, the interpolator and the
 * duration in milliseconds, in the platform constructor's argument order.
 */
package unnamed;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

/** Creates android.view.WindowInsetsAnimation(int, Interpolator, long) */
public final class WindowInsetsAnimationFactory {

    public static WindowInsetsAnimation newWindowInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }
}
