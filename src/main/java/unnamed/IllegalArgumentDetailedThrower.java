package unnamed;

/**
 * Throws IllegalArgumentException whose message concatenates five parts.
 */
public final class IllegalArgumentDetailedThrower {

    public static void throwIllegalArgumentDetailed(
            String segment0, int detail1, Object segment2, int detail3, Object segment4) {
        // Both ints are appended as decimal, e.g. "size ", 4, " over ", 3, "" give "size 4 over
        // 3".
        String message =
                new StringBuilder(segment0)
                        .append(detail1)
                        .append(segment2)
                        .append(detail3)
                        .append(segment4)
                        .toString();
        throw new IllegalArgumentException(message);
    }
}
