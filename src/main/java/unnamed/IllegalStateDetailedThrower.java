package unnamed;

/**
 * Throws IllegalStateException whose message concatenates the given parts.
 */
public final class IllegalStateDetailedThrower {

    public static void throwIllegalStateDetailed(int loLen, Object lo, int mid, Object hi) {
        // loLen only sizes the builder. mid is appended as decimal between lo and hi.
        String message =
                new StringBuilder(loLen).append(lo).append(mid).append(hi).toString();
        throw new IllegalStateException(message);
    }
}
