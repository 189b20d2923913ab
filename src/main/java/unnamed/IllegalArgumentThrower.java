package unnamed;

/**
 * Throws IllegalArgumentException whose message is built from the given parts.
 */
public final class IllegalArgumentThrower {

    /**
     * prefixLen only sizes the builder. The message is field then suffixTag, e.g. "x" and 7 give
     * "x7".
     */
    public static void throwIllegalArgument(int prefixLen, Object field, int suffixTag) {
        String message =
                new StringBuilder(prefixLen)
                        .append(field)
                        .append(suffixTag)
                        .toString();
        throw new IllegalArgumentException(message);
    }
}
