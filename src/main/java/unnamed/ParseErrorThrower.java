package unnamed;

import cz.msebera.android.httpclient.ParseException;

public final class ParseErrorThrower {

  /**
   * Throws cz.msebera.android.httpclient.ParseException whose message is the
   * prefix followed by the detail.
   */
  public static void throwParseError(String msgSlot, Object args) {
    // This ParseException is unchecked, which is why no throws clause is needed.
    String buf = new StringBuilder(msgSlot)
    .append(args)
    .toString();
    throw new ParseException(buf);
  }
}
