package unnamed;

/**
 * Throws IllegalStateException whose message concatenates the five parts.
 */
public final class IllegalStateThrower {

    // operands are concatenated in source order
    public static void throwIllegalState(String p, Object idx, Object q, Object aid, Object tail) {
        // The parts join with no separators, e.g. "a", 1, "b", 2, "c" give "a1b2c".
        throw new IllegalStateException(new StringBuilder(p)
                .append(idx)
                .append(q)
                .append(aid)
                .append(tail)
                .toString());
    }
}
