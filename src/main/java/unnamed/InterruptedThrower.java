package unnamed;

/** Throws InterruptedException without declaring it. */
public final class InterruptedThrower {

    /**
     * Throws a checked InterruptedException undeclared. The thread's interrupt flag is not set by
     * this.
     */
    public static void throwInterrupted() {
        throw sneakyThrow(new InterruptedException());
    }

    // Rethrows a checked exception as if it were unchecked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
