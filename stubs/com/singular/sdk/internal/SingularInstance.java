// Stand-in for the Singular SDK's running instance: holds the started context and opt-out state.
package com.singular.sdk.internal;

import android.content.Context;
import android.util.Log;

import com.singular.sdk.SingularConfig;

public final class SingularInstance {
    private static final String TAG = "SingularInstance";
    private static SingularInstance instance;
    private final Context context;
    public Boolean optOut;

    private SingularInstance(Context context) {
        this.context = context;
    }

    public static SingularInstance getInstance() {
        return instance;
    }

    public static void init(Context context, SingularConfig config) {
        instance = new SingularInstance(context);
        UserDetailsManager.getInstance().applyFromConfig(config);
    }

    public Context getContext() {
        return context;
    }

    public Boolean getOptOutStatus() {
        return optOut;
    }

    public static void reportError(String error) {
        Log.e(TAG, "reportError: " + error);
    }
}
