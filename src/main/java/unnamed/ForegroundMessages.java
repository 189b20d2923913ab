package unnamed;

import android.app.ForegroundServiceStartNotAllowedException;

/** Reads ForegroundServiceStartNotAllowedException.getMessage() */
public final class ForegroundMessages {

    public static String getExceptionMessage(android.app.ForegroundServiceStartNotAllowedException exceptionil) {
        // Returns whatever getMessage gives, which may be null.
        return exceptionil.getMessage();
    }
}
