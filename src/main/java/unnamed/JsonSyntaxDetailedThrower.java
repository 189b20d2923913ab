/*
 * Throws Gson's JsonSyntaxException with four parts joined directly; for example "at ", 5, ": ",
 * "x" gives "at 5: x". A null prefix throws NullPointerException instead.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;

/**
 * Throws JsonSyntaxException whose message concatenates four parts.
 */
public final class JsonSyntaxDetailedThrower {

    public static void throwJsonSyntaxDetailed(
            String prefix, int value1, Object separator, Object value2) {
        String message =
                new StringBuilder(prefix)
                        .append(value1)
                        .append(separator)
                        .append(value2)
                        .toString();
        throw new JsonSyntaxException(message);
    }
}
