// Stand-in for Firebase Performance: collection flag and started traces, logged.
package com.google.firebase.perf;

import android.util.Log;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return instance;
    }

    /**
     * Only logs; Firebase Performance turns collection on or off here.
     */
    public void setPerformanceCollectionEnabled(boolean enabled) {
        Log.i("FirebasePerformance", "setPerformanceCollectionEnabled " + enabled);
    }

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }
}
