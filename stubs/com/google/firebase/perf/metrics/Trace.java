// Stand-in for a Firebase Performance trace: start and stop, logged.
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {
    private final String name;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        Log.i("Trace", "start " + name);
    }

    public void stop() {
        Log.i("Trace", "stop " + name);
    }
}
