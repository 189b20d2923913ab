package unnamed;

import java.io.FileNotFoundException;

/** Throws FileNotFoundException whose message concatenates the parts in source order */
public final class FileNotFoundThrower {

    /**
     * Declares the checked exception. The message is prefix then value, e.g. "a" and 1 give
     * "a1".
     */
    public static void throwFileNotFound(String prefix, Object value) throws FileNotFoundException {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new FileNotFoundException(message);
    }
}
