package unnamed;

/**
 * Throws IndexOutOfBoundsException whose message concatenates four parts
 * followed by a closing parenthesis.
 */
public final class IndexOutOfBoundsDetailedThrower {

    public static void throwIndexOutOfBoundsDetailed(
            String prefix, int value1, Object separator, int value2) {
        // A closing parenthesis is always appended, e.g. "Index (", 2, ", size ", 1 give "Index
        // (2, size 1)".
        String message =
                new StringBuilder(prefix)
                        .append(value1)
                        .append(separator)
                        .append(value2)
                        .append(')')
                        .toString();
        throw new IndexOutOfBoundsException(message);
    }
}
