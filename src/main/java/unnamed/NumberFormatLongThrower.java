package unnamed;

public final class NumberFormatLongThrower {

    /**
     * Throws NumberFormatException whose message is the prefix followed by the
     * long value.
     */
    public static void throwNumberFormatLong(String prefix, long value) {
        // The long is appended as signed decimal, e.g. "bad: " and -1 give "bad: -1".
        throw new NumberFormatException(new StringBuilder(prefix)
                .append(value)
                .toString());
    }
}
