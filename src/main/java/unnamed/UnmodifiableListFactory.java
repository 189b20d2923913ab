/*
 * Copies an array in order into an unmodifiable list. A null element throws NullPointerException,
 * and an empty array gives an empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class UnmodifiableListFactory {
  public static <E> List<E> unmodifiableListOf(E[] elements) {
    var list = new ArrayList<E>(elements.length);
    for (var element : elements) {
      Objects.requireNonNull(element);
      list.add(element);
    }
    return Collections.unmodifiableList(list);
  }
}
