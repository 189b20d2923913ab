/*
 * Returns a new WindowInsets.Builder initialised from the given insets.
 */
package unnamed;

import android.view.WindowInsets;

/** Creates android.view.WindowInsets.Builder */
public final class WindowInsetsBuilders {

    public static WindowInsets.Builder newWindowInsetsBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }
}
