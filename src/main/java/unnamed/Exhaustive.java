package unnamed;

import kotlin.NoWhenBranchMatchedException;

/** Thrown when a value matches none of the branches of an exhaustive when. */
public final class Exhaustive {

    public static void fail() {
        throw new NoWhenBranchMatchedException();
    }
}
