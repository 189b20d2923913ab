/*
 * Copies an array into an unmodifiable HashSet-backed set. A null element fails in requireNonNull,
 * and the first duplicate goes to ElementErrorThrower.throwFor with "duplicate element: ".
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class UniqueSetFactory {
  public static <E> Set<E> uniqueSetOf(E[] elements) {
    Set<E> set = new HashSet<>(elements.length);
    for (var element : elements) {
      Objects.requireNonNull(element);
      if (!set.add(element)) {
        ElementErrorThrower.throwFor("duplicate element: ", element);
        return null;
      }
    }
    return Collections.unmodifiableSet(set);
  }
}
