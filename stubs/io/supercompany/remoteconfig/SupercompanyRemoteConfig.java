// Stand-in for the publisher's remote config: initialize, logged.
package io.supercompany.remoteconfig;

import android.util.Log;

public class SupercompanyRemoteConfig {
    public static void initialize() {
        Log.i("SupercompanyRemoteConfig", "initialize");
    }
}
