/*
 * Creates WindowInsetsAnimation.Bounds from lower and upper Insets, passed to the platform
 * constructor in that order.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;

/** Creates android.view.WindowInsetsAnimation.Bounds(Insets, Insets) */
public final class WindowInsetsBoundsFactory {

    public static WindowInsetsAnimation.Bounds newWindowInsetsBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }
}
