package unnamed;

import com.google.gson.JsonSyntaxException;

public final class JsonSyntaxThrower {

  /**
   * Throws {@code JsonSyntaxException("Failed parsing '" + left + right + cls, t)}.
   */
  public static void throwJsonSyntaxWithCause(Object left, Object right, Object cls, Throwable t) {
    // The opening quote comes from the literal, and the parts follow with nothing between them.
    var pValue = "Failed parsing '" + left + right + cls;
    throw new JsonSyntaxException(pValue, t);
  }
}
