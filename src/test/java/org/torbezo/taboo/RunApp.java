package org.torbezo.taboo;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.security.keystore.AndroidKeyStoreStandIn;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.torbezo.taboo.purchase.StoreSetup;

import static org.robolectric.Shadows.shadowOf;

/** mvn -q test-compile exec:java [-Dtaboo.link=LINK]: starts App and Taboo under Robolectric. */
public final class RunApp {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Launch.class);
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        // Robolectric's main thread is not a daemon: exec:java would wait for it forever.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The host's part: launch from the launcher, resume, run the main looper, print what the app did. */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // The host's services that the run needs are set up here, before Taboo starts.
            StoreSetup.install();
            AndroidKeyStoreStandIn.install();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), Taboo.class);
            String link = System.getProperty("taboo.link");
            if (link != null) intent.setData(Uri.parse(link));
            Robolectric.buildActivity(Taboo.class, intent).setup();
            // Background threads post back to the main looper: give them a moment, then run it again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== log");
            for (ShadowLog.LogItem l : ShadowLog.getLogs()) System.out.println(l.tag + ": " + l.msg);
            System.out.println("== native calls");
            for (String c : NativeCalls.calls) System.out.println(c);
            System.out.println("== user defaults");
            System.out.println(RuntimeEnvironment.getApplication().getSharedPreferences(Cocos2dxHelper.PREFS_NAME, 0).getAll());
        }
    }
}
