package unnamed;

public final class IllegalArgumentObjectThrower {

    /** IllegalArgumentException built from a single Object we call toString() on. */
    public static void throwIllegalArgumentFor(Object message) {
        // A null message throws NullPointerException here instead of IllegalArgumentException.
        throw new IllegalArgumentException(message.toString());
    }
}
