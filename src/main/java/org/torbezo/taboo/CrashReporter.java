/*
 * Wraps Firebase Crashlytics for logs, exceptions, custom keys and user ID, and Firebase
 * Performance for named traces kept in a shared map keyed by name. initCrashReporting switches
 * both kinds of collection on.
 */
package org.torbezo.taboo;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

public class CrashReporter {

    /**
     * Created lazily by startTrace; holds each running trace until endTrace stops it and removes
     * it.
     */
    static Map<String, Trace> performanceTraces;

    public static void causeCrash() {
        // Always throws, producing an uncaught crash for the reporter to record.
        throw new RuntimeException("This is a test crash!");
    }

    public static void endTrace(String name) {
        // Ending an unknown or already-ended name does nothing.
        if (performanceTraces != null && performanceTraces.containsKey(name)) {
            performanceTraces.remove(name).stop();
        }
    }

    public static void initCrashReporting(Context context) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);

        FirebasePerformance performance = FirebasePerformance.getInstance();
        performance.setPerformanceCollectionEnabled(true);
    }

    public static void log(String message) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(message);
    }

    public static void logException(Throwable throwable) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.recordException(throwable);
    }

    public static void setSessionParameter(String name, String value) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey(name, value);
    }

    public static void setUserId(String userId) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(userId);
    }

    /**
     * A second start for a name that is still running is ignored, so the first trace keeps running
     * and a single endTrace stops it.
     */
    public static void startTrace(String name) {
        if (performanceTraces == null) {
            performanceTraces = new HashMap<String, Trace>();
        } else if (performanceTraces.containsKey(name)) {
            return;
        }

        Trace trace = FirebasePerformance.startTrace(name);
        performanceTraces.put(name, trace);
    }
}
