package unnamed;

import java.io.IOException;

/** Throws an undeclared, cause-less IOException whose message is the two parts */
public final class IoExceptionWrapper {

    public static void throwIoExceptionWrapped(String segment0, Object segment1) {
        // No cause is attached. The IOException is thrown undeclared, so callers can catch it only
        // through a broader type.
        String message = new StringBuilder(segment0).append(segment1).toString();
        throw sneakyThrow(new IOException(message));
    }

    // Rethrows a checked exception as if it were unchecked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
