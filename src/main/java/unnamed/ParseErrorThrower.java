package unnamed;

import cz.msebera.android.httpclient.ParseException;

public final class ParseErrorThrower {

  /**
   * Throws cz.msebera.android.httpclient.ParseException whose message is the
   * prefix followed by the detail.
   */
  public static void throwParseError(String prefix, Object detail) {
    // This ParseException is unchecked, which is why no throws clause is needed.
    String message = new StringBuilder(prefix)
    .append(detail)
    .toString();
    throw new ParseException(message);
  }
}
