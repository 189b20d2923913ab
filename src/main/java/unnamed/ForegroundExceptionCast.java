/*
 * Casts an Object to ForegroundServiceStartNotAllowedException: a wrong type throws
 * ClassCastException, and null is returned as null.
 */
package unnamed;

import android.app.ForegroundServiceStartNotAllowedException;

/** Casts an Object to ForegroundServiceStartNotAllowedException */
public final class ForegroundExceptionCast {

    public static ForegroundServiceStartNotAllowedException asForegroundException(Object throwable) {
        return (ForegroundServiceStartNotAllowedException) throwable;
    }
}
