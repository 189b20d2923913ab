package unnamed;

public final class IllegalArgumentObjectThrower {

    /** IllegalArgumentException built from a single Object we call toString() on. */
    public static void throwIllegalArgumentFor(Object o) {
        // A null o throws NullPointerException here instead of IllegalArgumentException.
        throw new IllegalArgumentException(o.toString());
    }
}
