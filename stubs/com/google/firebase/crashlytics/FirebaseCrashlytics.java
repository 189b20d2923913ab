// Stand-in for Firebase Crashlytics: logs what it receives; with collection on, an uncaught exception is kept and seen on the next start.
package com.google.firebase.crashlytics;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;
    private final FirebaseApp app;
    private final boolean crashed;

    private FirebaseCrashlytics(FirebaseApp app) {
        this.app = app;
        SharedPreferences prefs = prefs();
        crashed = prefs.getBoolean("crashed", false);
        // Read and cleared on construction, so an instance rebuilt after another initializeApp
        // reports no crash.
        prefs.edit().remove("crashed").commit();
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseCrashlytics(FirebaseApp.getInstance());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return app.getApplicationContext().getSharedPreferences(TAG, 0);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "setCrashlyticsCollectionEnabled " + enabled);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (enabled && !(previous instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
        }
    }

    public boolean didCrashOnPreviousExecution() {
        return crashed;
    }

    public void log(String message) {
        Log.i(TAG, "log " + message);
    }

    public void recordException(Throwable throwable) {
        // Only logged, where Crashlytics would store and upload this as a non-fatal report.
        Log.i(TAG, "recordException " + throwable);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e(TAG, "crash " + throwable);
            getInstance().prefs().edit().putBoolean("crashed", true).commit();
            if (previous != null) previous.uncaughtException(thread, throwable);
        }
    }
}
