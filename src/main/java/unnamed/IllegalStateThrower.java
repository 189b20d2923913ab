package unnamed;

/**
 * Throws IllegalStateException whose message concatenates the five parts.
 */
public final class IllegalStateThrower {

    // operands are concatenated in source order
    public static void throwIllegalState(String prefix, Object value1, Object separator, Object value2, Object suffix) {
        // The parts join with no separators, e.g. "a", 1, "b", 2, "c" give "a1b2c".
        throw new IllegalStateException(new StringBuilder(prefix)
                .append(value1)
                .append(separator)
                .append(value2)
                .append(suffix)
                .toString());
    }
}
