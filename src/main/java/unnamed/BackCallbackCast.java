/*
 * Casts any Object to OnBackInvokedCallback: another type throws ClassCastException, and null
 * passes through as null.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackCallbackCast {

    /** Casts an Object to OnBackInvokedCallback. */
    public static OnBackInvokedCallback asBackInvokedCallback(Object onBackInvokedCallback) {
        return (OnBackInvokedCallback) onBackInvokedCallback;
    }
}
