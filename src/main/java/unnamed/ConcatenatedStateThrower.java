/*
 * Joins five parts with nothing between them; for example "range ", 3, "..", 9, "!" gives "range
 * 3..9!". A null prefix fails in the StringBuilder constructor with NullPointerException instead.
 */
package unnamed;

public final class ConcatenatedStateThrower {

    /**
     * java.lang.IllegalStateException(java.lang.String) built by concatenating the
     * five parts in source order.
     */
    public static void throwIllegalStateConcatenated(String prefix, Object value1, Object separator, Object value2, Object suffix) {
        throw new IllegalStateException(new StringBuilder(prefix)
                .append(value1)
                .append(separator)
                .append(value2)
                .append(suffix)
                .toString());
    }
}
