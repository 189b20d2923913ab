/*
 * Throws RuntimeException with the cause attached and a message of five parts joined with nothing
 * between; for example "read ", "x", " at ", 7, "!" gives "read x at 7!". Null parts after the
 * prefix appear as "null".
 */
package unnamed;

/**
 * Throws RuntimeException whose message concatenates five parts, with the
 * given cause.
 */
public final class RuntimeDetailsThrower {

    public static void throwRuntimeWithDetails(
            String prefix,
            Object value1,
            Object separator,
            Object value2,
            Object suffix,
            Throwable cause) {
        String message =
                new StringBuilder(prefix)
                        .append(value1)
                        .append(separator)
                        .append(value2)
                        .append(suffix)
                        .toString();
        throw new RuntimeException(message, cause);
    }
}
