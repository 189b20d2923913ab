package unnamed;

/**
 * Throws NumberFormatException whose message concatenates the three parts.
 */
public final class NumberFormatThrower {

    // operands are concatenated in source order
    public static void throwNumberFormat(String str, Object idx, Object exc) {
        // The three parts join with nothing between them, and a null idx or exc shows as "null".
        throw new NumberFormatException(new StringBuilder(str)
                .append(idx)
                .append(exc)
                .toString());
    }
}
