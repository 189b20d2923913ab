package unnamed;

import java.io.FileNotFoundException;

/** Throws FileNotFoundException whose message concatenates the parts in source order */
public final class FileNotFoundThrower {

    /**
     * Declares the checked exception. The message is variabilePart then parte, e.g. "a" and 1 give
     * "a1".
     */
    public static void throwFileNotFound(String variabilePart, Object parte) throws FileNotFoundException {
        String message = new StringBuilder(variabilePart).append(parte).toString();
        throw new FileNotFoundException(message);
    }
}
