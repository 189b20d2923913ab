package unnamed;

public final class IndexOutOfBoundsThrower {

    /**
     * Throws IndexOutOfBoundsException whose message concatenates the five parts
     * in source order.
     */
    public static void throwIndexOutOfBounds(String prefix, int field1, Object sep, int field2, Object suffix) {
        // For example, "Index ", 5, " out of ", 3, "" give "Index 5 out of 3".
        throw new IndexOutOfBoundsException(new StringBuilder(prefix)
                .append(field1)
                .append(sep)
                .append(field2)
                .append(suffix)
                .toString());
    }
}
