/*
 * Returns the exception's own detail message, which may be null; a null argument throws
 * NullPointerException.
 */
package unnamed;

import android.app.ForegroundServiceStartNotAllowedException;

/** Reads ForegroundServiceStartNotAllowedException.getMessage() */
public final class ForegroundMessages {

    public static String getExceptionMessage(ForegroundServiceStartNotAllowedException exception) {
        return exception.getMessage();
    }
}
