package unnamed;

import cz.msebera.android.httpclient.ParseException;

public final class ParseErrorAtThrower {

  /**
   * Throws cz.msebera.android.httpclient.ParseException whose message is the
   * prefix, the int value, the literal "): " and the detail.
   */
  public static void throwParseErrorAt(String msgSlot, int tokSlot, Object argsSlot) {
    // For example, "Bad (", 12, "x" give "Bad (12): x", where the closing parenthesis comes from
    // the literal.
    String buf = new StringBuilder(msgSlot)
    .append(tokSlot)
    .append("): ")
    .append(argsSlot)
    .toString();
    throw new ParseException(buf);
  }
}
