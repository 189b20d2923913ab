package unnamed;

import com.google.gson.JsonSyntaxException;

/**
 * Throws JsonSyntaxException whose message concatenates four parts.
 */
public final class JsonSyntaxDetailedThrower {

    public static void throwJsonSyntaxDetailed(
            String segment0, int detail1, Object segment2, Object detail3) {
        // The parts join with no separators, e.g. "at ", 3, ": ", "x" give "at 3: x". No cause is
        // attached.
        String message =
                new StringBuilder(segment0)
                        .append(detail1)
                        .append(segment2)
                        .append(detail3)
                        .toString();
        throw new JsonSyntaxException(message);
    }
}
