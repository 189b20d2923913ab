// Stand-in for the publisher's Firebase analytics provider: init, logged.
package io.supercompany.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalyticsProvider {
    public static final FirebaseAnalyticsProvider INSTANCE = new FirebaseAnalyticsProvider();

    public void init(Context context) {
        Log.i("FirebaseAnalyticsProvider", "init " + context.getPackageName());
    }
}
