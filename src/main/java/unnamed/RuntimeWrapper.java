package unnamed;

/** Wraps a caught Throwable into a RuntimeException with cause */
public final class RuntimeWrapper {

    public static void throwRuntimeWithCause(String prefijo, Throwable causa) {
        // prefijo is the whole message, and the cause keeps the original stack trace.
        throw new RuntimeException(prefijo, causa);
    }
}
