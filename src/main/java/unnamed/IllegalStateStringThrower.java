package unnamed;

public final class IllegalStateStringThrower {

    /** IllegalStateException with the given message. */
    public static void throwIllegalState(String msg) {
        // The message is used as given, so a null msg gives a null message.
        throw new IllegalStateException(msg);
    }
}
