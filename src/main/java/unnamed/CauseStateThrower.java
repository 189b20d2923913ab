package unnamed;

public final class CauseStateThrower {

    /**
     * Throws IllegalStateException whose message concatenates the three parts,
     * with the given cause.
     */
    public static void throwIllegalStateWithCause(Object prefix, Object value, Object suffix, Throwable cause) {
        // The leading "" forces string conversion, so null parts read "null" instead of failing.
        String message = "" + prefix + value + suffix;
        throw new IllegalStateException(message, cause);
    }
}
