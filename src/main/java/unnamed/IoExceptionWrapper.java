package unnamed;

import java.io.IOException;

/** Throws an undeclared, cause-less IOException whose message is the two parts */
public final class IoExceptionWrapper {

    public static void throwIoExceptionWrapped(String prefix, Object value) {
        // No cause is attached. The IOException is thrown undeclared, so callers can catch it only
        // through a broader type.
        String message = new StringBuilder(prefix).append(value).toString();
        throw sneakyThrow(new IOException(message));
    }

    // Rethrows a checked exception as if it were unchecked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
