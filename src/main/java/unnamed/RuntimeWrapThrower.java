package unnamed;

public final class RuntimeWrapThrower {

    /**
     * Throws RuntimeException whose message is the prefix followed by the
     * value, with the given Throwable as the cause.
     */
    public static void throwRuntimeWithCause(String prefix, Object value, Throwable cause) {
        // The cause stays attached to the RuntimeException, so its stack trace is kept.
        String text = new StringBuilder(prefix).append(value).toString();
        throw new RuntimeException(text, cause);
    }
}
