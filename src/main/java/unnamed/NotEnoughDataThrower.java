package unnamed;

public final class NotEnoughDataThrower {

    /**
     * IllegalStateException reporting that fewer bytes were read than required.
     */
    public static void throwNotEnoughData(int n, int required) {
        // For example, n 3 and required 8 give "Not enough data could be read: 3 < 8".
        throw new IllegalStateException(
                "Not enough data could be read: " + n + " < " + required);
    }
}
