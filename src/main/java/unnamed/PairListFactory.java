package unnamed;

import java.util.List;

/** Returns an unmodifiable list holding the two elements */
public final class PairListFactory {

  public static List listOf(Object first, Object second) {
    // Order is first, then second. If either is null, NullPointerException is thrown.
    return UnmodifiableListFactory.unmodifiableListOf(new Object[]{first, second});
  }
}
