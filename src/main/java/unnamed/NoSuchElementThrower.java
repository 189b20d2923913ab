package unnamed;

import java.util.NoSuchElementException;

/** Throws NoSuchElementException whose message concatenates the given parts */
public final class NoSuchElementThrower {

    /**
     * The three parts join without separators, and null Object parts appear as "null".
     */
    public static void throwNoSuchElement(String segment0, Object segment1, Object segment2) {
        throw new NoSuchElementException(
                new StringBuilder(segment0).append(segment1).append(segment2).toString());
    }
}
