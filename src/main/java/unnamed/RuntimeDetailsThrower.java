package unnamed;

/**
 * Throws RuntimeException whose message concatenates five parts, with the
 * given cause.
 */
public final class RuntimeDetailsThrower {

    public static void throwRuntimeWithDetails(
            String segment0,
            Object detail1,
            Object segment2,
            Object detail3,
            Object segment4,
            Throwable cause) {
        // All five parts join with no separators. The cause stays attached so its stack trace is
        // not lost.
        String message =
                new StringBuilder(segment0)
                        .append(detail1)
                        .append(segment2)
                        .append(detail3)
                        .append(segment4)
                        .toString();
        throw new RuntimeException(message, cause);
    }
}
