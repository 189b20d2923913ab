package unnamed;

public final class CauseStateThrower {

    /**
     * Throws IllegalStateException whose message concatenates the three parts,
     * with the given cause.
     */
    public static void throwIllegalStateWithCause(Object part1, Object field, Object part2, Throwable cause) {
        // The leading "" forces string conversion, so null parts read "null" instead of failing.
        String message = "" + part1 + field + part2;
        throw new IllegalStateException(message, cause);
    }
}
