package unnamed;

public final class IndexOutOfBoundsThrower {

    /**
     * Throws IndexOutOfBoundsException whose message concatenates the five parts
     * in source order.
     */
    public static void throwIndexOutOfBounds(String prefix, int value1, Object separator, int value2, Object suffix) {
        // For example, "Index ", 5, " out of ", 3, "" give "Index 5 out of 3".
        throw new IndexOutOfBoundsException(new StringBuilder(prefix)
                .append(value1)
                .append(separator)
                .append(value2)
                .append(suffix)
                .toString());
    }
}
