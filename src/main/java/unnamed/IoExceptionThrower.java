package unnamed;

import java.io.IOException;

/** Throws IOException whose message is built from parts */
public final class IoExceptionThrower {

    /**
     * capacity only sizes the builder and is not in the message. Both int segments appear as
     * decimal text.
     */
    public static void throwIoException(int capacity, Object detail1, int segment2, Object detail3, int segment4)
            throws IOException {
        String message =
                new StringBuilder(capacity)
                        .append(detail1)
                        .append(segment2)
                        .append(detail3)
                        .append(segment4)
                        .toString();
        throw new IOException(message);
    }
}
