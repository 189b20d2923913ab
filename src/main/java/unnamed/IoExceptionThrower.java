package unnamed;

import java.io.IOException;

/** Throws IOException whose message is built from parts */
public final class IoExceptionThrower {

    /**
     * capacity only sizes the builder and is not in the message. Both int values appear as
     * decimal text.
     */
    public static void throwIoException(int capacity, Object prefix, int value1, Object separator, int value2)
            throws IOException {
        String message =
                new StringBuilder(capacity)
                        .append(prefix)
                        .append(value1)
                        .append(separator)
                        .append(value2)
                        .toString();
        throw new IOException(message);
    }
}
