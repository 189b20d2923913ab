package unnamed;

/**
 * Appends both arguments into the given StringBuilder and throws
 * IllegalStateException with the resulting text.
 */
public final class StateBuilderThrower {

    public static void appendAndThrowIllegalState(
            StringBuilder sb, Object value, Object suffix) {
        // Writes into the caller's builder, so its contents change before the exception is thrown.
        sb.append(value);
        sb.append(suffix);
        String message = sb.toString();
        throw new IllegalStateException(message);
    }
}
