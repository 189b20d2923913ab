/*
 * Builds a system notification from each incoming Firebase message and forwards new registration
 * tokens to the running activity. The message text, title and data fields pushId, pushType,
 * storyID and landingMenu become extras on an intent that opens Taboo when the notification is
 * tapped. The notification channel is created first if it is missing.
 */
package org.torbezo.taboo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FCMListenerReceiver extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String channelID = getString(R.string.notifications_channel_id);
        String channelName = getString(R.string.notifications_channel_name);
        String pushId = data.get("pushId");
        String pushType = data.get("pushType");
        String storyID = data.get("storyID");
        String landingMenu = data.get("landingMenu");

        String message = "";
        String title = "";
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            message = notification.getBody();
            title = notification.getTitle();
        }
        // A missing or empty title falls back to the app name. The body may stay null, and it
        // becomes "ERROR" only in the intent extra.
        if (title == null || title.equals(""))
            title = getString(R.string.app_name);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The channel is created only once; later messages reuse it by ID.
            if (notificationManager.getNotificationChannel(channelID) == null) {
                NotificationChannel mChannel = new NotificationChannel(channelID,
                        channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel);
            }
            Intent intent = new Intent(this, Taboo.class);
            intent.putExtra("pushMsg", message != null ? message : "ERROR");
            intent.putExtra("pushId", pushId != null ? pushId : "ERROR");
            if (pushType != null) {
                intent.putExtra("pushType", pushType);
            }
            if (storyID != null && !storyID.isEmpty()) {
                intent.putExtra("storyID", storyID);
            }
            if (landingMenu != null && !landingMenu.isEmpty()) {
                intent.putExtra("landingMenu", landingMenu);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one pending
            // intent, whose extras are replaced by the newest message's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID)
                    .setSmallIcon(R.drawable.ic_stat_notifications_default)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .addAction(0, "Open", pendingIntent);
            Notification localNotification = builder.build();
            // The fixed ID 1 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(1, localNotification);
        }


    }

    @Override
    public void onNewToken(@NonNull String token) {
        // The token is passed on only when an activity context exists; otherwise it is not kept
        // here.
        Taboo activity = (Taboo) Cocos2dxActivity.getContext();
        if (activity != null) {
            activity.setNotificationRegistrationId(token);
        }
    }
}
