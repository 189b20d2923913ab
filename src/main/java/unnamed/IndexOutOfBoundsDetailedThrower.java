package unnamed;

/**
 * Throws IndexOutOfBoundsException whose message concatenates four parts
 * followed by a closing parenthesis.
 */
public final class IndexOutOfBoundsDetailedThrower {

    public static void throwIndexOutOfBoundsDetailed(
            String segment0, int detail1, Object segment2, int detail3) {
        // A closing parenthesis is always appended, e.g. "Index (", 2, ", size ", 1 give "Index
        // (2, size 1)".
        String message =
                new StringBuilder(segment0)
                        .append(detail1)
                        .append(segment2)
                        .append(detail3)
                        .append(')')
                        .toString();
        throw new IndexOutOfBoundsException(message);
    }
}
