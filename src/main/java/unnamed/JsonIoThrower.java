package unnamed;

import com.google.gson.JsonIOException;

/** Throws a JsonIOException whose message is the prefix followed by the detail. */
public final class JsonIoThrower {

    /**
     * Never returns normally. A null detail appends as "null", but a null prefix throws
     * NullPointerException.
     */
    public static void throwJsonIo(String prefix, Object detail) {
        throw new JsonIOException(new StringBuilder(prefix).append(detail).toString());
    }
}
