package unnamed;

import android.util.Log;

/** Writes a debug line to LogCat. */
public final class DebugLog {

  public static void log(String message) {
    Log.d("DebugLog", message);
  }
}
