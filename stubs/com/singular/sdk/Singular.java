// Stand-in for the Singular attribution SDK's entry point: logs and keeps what it is given.
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

import com.singular.sdk.internal.SingularInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Singular {
    private static final String TAG = "Singular";
    /** Each call received: its name, then its arguments. */
    public static final List<List<Object>> received = new ArrayList<>();

    private static void keep(Object... call) {
        Log.i(TAG, Arrays.toString(call));
        received.add(Arrays.asList(call));
    }

    public static boolean init(Context context, SingularConfig config) {
        keep("init", config);
        SingularInstance.init(context, config);
        if (config.linkHandler != null && config.intent != null && config.intent.getData() != null) {
            config.linkHandler.onResolved(new SingularLinkParams(config.intent.getData()));
        }
        return true;
    }

    public static void I(String customUserId) { keep("I", customUserId); }

    public static void K(String fcmToken) { keep("K", fcmToken); }

    public static boolean o(String event, org.json.JSONObject args) { keep("o", event, args.toString()); return true; }

    public static boolean l(String event) { keep("l", event); return true; }

    public static void a(SingularAdData data) { keep("a", data); }

    public static boolean C(String currency, double amount, Object purchase) { keep("C", currency, amount, purchase); return true; }
}
