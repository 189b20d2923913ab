package unnamed;

/** Throws IllegalArgumentException whose message is the prefix followed by the element. */
public final class ElementErrorThrower {

    public static void throwFor(String prefix, Object element) {
        throw new IllegalArgumentException(prefix + element);
    }
}
