package unnamed;

/** Thrown by a switch default that no value should reach. */
public final class Unreachable {

    public static void fail() {
        throw new IllegalStateException("unreachable");
    }
}
