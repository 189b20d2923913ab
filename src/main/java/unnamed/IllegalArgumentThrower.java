package unnamed;

/**
 * Throws IllegalArgumentException whose message is built from the given parts.
 */
public final class IllegalArgumentThrower {

    /**
     * capacity only sizes the builder. The message is prefix then value, e.g. "x" and 7 give
     * "x7".
     */
    public static void throwIllegalArgument(int capacity, Object prefix, int value) {
        String message =
                new StringBuilder(capacity)
                        .append(prefix)
                        .append(value)
                        .toString();
        throw new IllegalArgumentException(message);
    }
}
