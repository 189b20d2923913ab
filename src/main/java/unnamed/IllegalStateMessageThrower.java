package unnamed;

public final class IllegalStateMessageThrower {

    /**
     * IllegalStateException built from a prefix, an int value and a suffix
     * assembled in source order inside one StringBuilder.
     */
    public static void throwIllegalStateMessage(String prefix, int value, Object suffix) {
        // value appears as decimal between prefix and suffix, e.g. "n=", 4, "!" give "n=4!".
        String msg = new StringBuilder(prefix)
                .append(value)
                .append(suffix)
                .toString();
        throw new IllegalStateException(msg);
    }
}
