/*
 * Throws JsonSyntaxException with the cause attached; for example 12, "' as ", "Date" gives
 * "Failed parsing '12' as Date".
 */
package unnamed;

import com.google.gson.JsonSyntaxException;

public final class JsonSyntaxThrower {

  /**
   * Throws {@code JsonSyntaxException("Failed parsing '" + value + separator + suffix, cause)}.
   */
  public static void throwJsonSyntaxWithCause(Object value, Object separator, Object suffix, Throwable cause) {
    var message = "Failed parsing '" + value + separator + suffix;
    throw new JsonSyntaxException(message, cause);
  }
}
