package unnamed;

/** Thrown past the last branch of a check that covers every case. */
public final class Exhaustive {
    public static void fail() {
        throw new IllegalStateException();
    }
}
