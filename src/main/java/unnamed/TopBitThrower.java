package unnamed;

/**
 * Throws IllegalStateException reporting a value whose top bit is set.
 */
public final class TopBitThrower {

    /**
     * value is printed as signed decimal, so a set top bit shows as a negative number.
     */
    public static void throwTopBitNotZero(long value) {
        throw new IllegalStateException("Top bit not zero: " + value);
    }
}
