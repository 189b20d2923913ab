package unnamed;

import java.io.IOException;

/**
 * Throws an undeclared {@code IOException} whose message is the prefix followed
 * by the value, and whose cause is the given Throwable.
 */
public final class IoWrapThrower {

    /**
     * IOException is undeclared here, so callers cannot catch it by that type. Catch Exception and
     * test it instead.
     */
    public static void throwIoWithCause(String prefix, Object value, Throwable cause) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw sneakyThrow(new IOException(message, cause));
    }

    // Rethrows a checked exception as if it were unchecked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
