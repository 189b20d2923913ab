package unnamed;

import java.io.EOFException;

/** Throws an undeclared EOFException whose message carries the long value */
public final class EofExceptionThrower {

  public static void throwEofException(String prefix, long value, Object suffix) {
    // EOFException is checked but undeclared here, so callers cannot catch it by that exact type.
    throw sneakyThrow(new EOFException(new StringBuilder(prefix).append(value).append(suffix).toString()));
  }

  // Rethrows a checked exception as if it were unchecked.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
