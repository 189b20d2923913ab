package unnamed;

import java.io.EOFException;

/** Throws an undeclared EOFException with no detail message */
public final class EofNoMessageThrower {

  public static void throwEofNoMessage() {
    // The checked EOFException escapes without a throws clause, and its getMessage() returns null.
    throw sneakyThrow(new EOFException());
  }

  // Rethrows a checked exception as if it were unchecked.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
