package unnamed;

import java.util.List;

/** Returns an unmodifiable list holding the single element */
public final class ListFactory {

  /**
   * A null element throws NullPointerException, since unmodifiableListOf rejects nulls.
   */
  public static List listOf(Object element) {
    return UnmodifiableListFactory.unmodifiableListOf(new Object[]{element});
  }
}
