/*
 * Throws IllegalArgumentException with the five parts joined directly and the ints in decimal; for
 * example "size ", 4, " > ", 2, "." gives "size 4 > 2.".
 */
package unnamed;

/**
 * Throws IllegalArgumentException whose message concatenates five parts.
 */
public final class IllegalArgumentDetailedThrower {

    public static void throwIllegalArgumentDetailed(
            String prefix, int value1, Object separator, int value2, Object suffix) {
        String message =
                new StringBuilder(prefix)
                        .append(value1)
                        .append(separator)
                        .append(value2)
                        .append(suffix)
                        .toString();
        throw new IllegalArgumentException(message);
    }
}
