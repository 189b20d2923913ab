package unnamed;

import java.util.NoSuchElementException;

/** Throws NoSuchElementException whose message concatenates the given parts */
public final class NoSuchElementThrower {

    /**
     * The three parts join without separators, and null Object parts appear as "null".
     */
    public static void throwNoSuchElement(String prefix, Object value, Object suffix) {
        throw new NoSuchElementException(
                new StringBuilder(prefix).append(value).append(suffix).toString());
    }
}
