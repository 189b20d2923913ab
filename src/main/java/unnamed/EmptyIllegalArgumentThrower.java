package unnamed;

public final class EmptyIllegalArgumentThrower {

    /** java.lang.IllegalArgumentException() thrown with no message or cause. */
    public static void throwIllegalArgumentEmpty() {
        // getMessage() on this exception returns null, so callers get no text.
        throw new IllegalArgumentException();
    }
}
