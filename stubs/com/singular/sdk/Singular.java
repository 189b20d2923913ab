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

    /**
     * Every Singular call in this stub ends here, in the log and the received list; unlike the
     * real SDK, nothing is sent to Singular's servers.
     */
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

    public static void setCustomUserId(String customUserId) { keep("setCustomUserId", customUserId); }

    public static void setFCMDeviceToken(String fcmToken) { keep("setFCMDeviceToken", fcmToken); }

    public static boolean eventJSON(String event, org.json.JSONObject args) { keep("eventJSON", event, args.toString()); return true; }

    public static boolean event(String event) { keep("event", event); return true; }

    public static void adRevenue(SingularAdData data) { keep("adRevenue", data); }

    public static boolean revenue(String currency, double amount, Object purchase) { keep("revenue", currency, amount, purchase); return true; }
}
