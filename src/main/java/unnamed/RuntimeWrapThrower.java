package unnamed;

public final class RuntimeWrapThrower {

    /**
     * Throws RuntimeException whose message is the prefix followed by the field
     * value, with the given Throwable as the cause.
     */
    public static void throwRuntimeWithCause(String part1, Object field, Throwable cause) {
        // The cause stays attached to the RuntimeException, so its stack trace is kept.
        String text = new StringBuilder(part1).append(field).toString();
        throw new RuntimeException(text, cause);
    }
}
