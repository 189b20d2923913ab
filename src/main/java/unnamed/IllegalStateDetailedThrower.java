package unnamed;

/**
 * Throws IllegalStateException whose message concatenates the given parts.
 */
public final class IllegalStateDetailedThrower {

    public static void throwIllegalStateDetailed(int capacity, Object prefix, int value, Object suffix) {
        // capacity only sizes the builder. value is appended as decimal between prefix and suffix.
        String message =
                new StringBuilder(capacity).append(prefix).append(value).append(suffix).toString();
        throw new IllegalStateException(message);
    }
}
