package unnamed;

import android.app.ForegroundServiceStartNotAllowedException;

/** Checks whether an Object is a ForegroundServiceStartNotAllowedException */
public final class ForegroundInstanceCheck {

    public static boolean isForegroundException(Object throwable) {
        // Returns false for a null argument, since instanceof is false for null.
        return throwable instanceof ForegroundServiceStartNotAllowedException;
    }
}
