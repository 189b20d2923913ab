package unnamed;

/** Wraps a caught Throwable into a RuntimeException with cause */
public final class RuntimeWrapper {

    public static void throwRuntimeWithCause(String message, Throwable cause) {
        // The message is used whole, and the cause keeps the original stack trace.
        throw new RuntimeException(message, cause);
    }
}
