package unnamed;

/**
 * Throws NumberFormatException whose message concatenates the three parts.
 */
public final class NumberFormatThrower {

    // operands are concatenated in source order
    public static void throwNumberFormat(String prefix, Object value, Object suffix) {
        // The three parts join with nothing between them, and a null value or suffix shows as "null".
        throw new NumberFormatException(new StringBuilder(prefix)
                .append(value)
                .append(suffix)
                .toString());
    }
}
