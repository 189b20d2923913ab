/*
 * Initializes Firebase, then crash and performance collection, then consent state, when the
 * application process starts.
 */
package org.torbezo.taboo;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);

        CrashReporter.initCrashReporting(this);

        ConsentController.initialize(this);
    }
}
