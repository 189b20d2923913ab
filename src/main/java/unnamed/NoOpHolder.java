package unnamed;

/**
 * Holds a method with an empty body.
 */
public final class NoOpHolder {

  /** Does nothing. */
  public static void doNothing() {
  }
}
