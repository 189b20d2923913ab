/*
 * Drives FCMListenerReceiver the way Firebase Messaging starts it and checks the results. For a
 * message, the test inspects the notification posted on the shadow NotificationManager and the
 * Taboo launch intent saved inside its content PendingIntent. For a new token, it checks the
 * stored registration id, the Singular log line and the native call.
 */
package org.torbezo.taboo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FcmTest {
    /** Delivers an FCM intent to the service the way FCM starts it. */
    private static void deliver(Intent intent) {
        // create() followed by startCommand with startId 1 matches a fresh service start, and the
        // intent is handled inside onStartCommand.
        Robolectric.buildService(FCMListenerReceiver.class, intent).create().startCommand(0, 1);
    }

    private static Notification receive(Bundle message) {
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is expected to post its notification under id 1, and getNotification returns
        // null if it does not.
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTabooWithTheExtras() {
        Bundle b = new Bundle();
        b.putString("gcm.notification.title", "T");
        b.putString("gcm.notification.body", "B");
        b.putString("pushId", "p1");
        b.putString("pushType", "story");
        b.putString("storyID", "5");
        // This empty landingMenu is expected to be left off the tap intent, as the last assertion
        // checks.
        b.putString("landingMenu", "");
        Notification n = receive(b);
        assertEquals("taboo_notifications", n.getChannelId());
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Taboo.class.getName(), tap.getComponent().getClassName());
        assertEquals("B", tap.getStringExtra("pushMsg"));
        assertEquals("p1", tap.getStringExtra("pushId"));
        assertEquals("story", tap.getStringExtra("pushType"));
        assertEquals("5", tap.getStringExtra("storyID"));
        assertFalse(tap.hasExtra("landingMenu"));
    }

    @Test
    public void dataOnlyMessageFallsBackToTheAppName() {
        // This bundle has no gcm.notification keys, so the title is expected to fall back to the
        // app label. The tap intent is expected to carry "" as pushMsg and "ERROR" as pushId.
        Bundle b = new Bundle();
        b.putString("landingMenu", "shop");
        Notification n = receive(b);
        assertEquals("Taboo", n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("", tap.getStringExtra("pushMsg"));
        assertEquals("ERROR", tap.getStringExtra("pushId"));
        assertEquals("shop", tap.getStringExtra("landingMenu"));
    }

    @Test
    public void newTokenIsStoredAndSentToSingularAndTheGame() {
        // The launch creates the game side that receives setPushRegistrationId. Clearing
        // afterwards drops the call made during the launch itself, so only the token call is left.
        TabooTest.launch((String) null);
        NativeCalls.clear();
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok1"));
        // Passing the token to the native side is posted to the main looper, so the looper is run
        // before the assertions.
        ShadowLooper.idleMainLooper();
        assertEquals("tok1", FCMHelper.getRegistrationId());
        assertTrue(TabooTest.logged("Singular", "[setFCMDeviceToken, tok1]"));
        assertEquals(java.util.List.of("setPushRegistrationId(tok1)"), NativeCalls.calls);
    }
}
