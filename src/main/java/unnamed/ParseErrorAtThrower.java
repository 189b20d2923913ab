package unnamed;

import cz.msebera.android.httpclient.ParseException;

public final class ParseErrorAtThrower {

  /**
   * Throws cz.msebera.android.httpclient.ParseException whose message is the
   * prefix, the int value, the literal "): " and the detail.
   */
  public static void throwParseErrorAt(String prefix, int value, Object detail) {
    // For example, "Bad (", 12, "x" give "Bad (12): x", where the closing parenthesis comes from
    // the literal.
    String message = new StringBuilder(prefix)
    .append(value)
    .append("): ")
    .append(detail)
    .toString();
    throw new ParseException(message);
  }
}
