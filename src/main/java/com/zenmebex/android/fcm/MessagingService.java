/*
 * Handles incoming Firebase Cloud Messaging messages by posting a local notification whose tap
 * opens MainActivity. The body text comes from the message's data payload. From Android O the
 * builder uses the app's notification channel; on earlier versions it sets the default
 * notification sound itself. Every notification uses id 1, so a newer one replaces the one still
 * shown.
 */
package com.zenmebex.android.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.MainActivity;
import com.zenmebex.android.util.NotificationsHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        fetchNewMessages(remoteMessage);

        // Post a notification for the received message
        postNotification(remoteMessage);
    }

    private void fetchNewMessages(RemoteMessage remoteMessage) {
    }

    /**
     * Post a notification to the notification center
     *
     * @param remoteMessage
     */
    private void postNotification(RemoteMessage remoteMessage) {
        NotificationManager manager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a NotificationManager the message is dropped and nothing is shown.
        if (manager == null) {
            return;
        }

        Intent intent = new Intent(this, MainActivity.class);

        // Request code 0 and no flags; the intent only launches MainActivity, with no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Map<String, String> data = remoteMessage.getData();

        // NEW MESSAGE
        //   + [message = "message content"]
        String message = data.get("message") != null ? "New Message: " + data.get("message") : "New Message";

        NotificationCompat.Builder builder;

        // From O on, notifications need a channel and take their sound from the channel's
        // settings, which is why only the older branch calls setSound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, NotificationsHelper.CHANNEL_ID)
                          .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                          .setSmallIcon(R.drawable.ic_stat_ic_notification)
                          .setContentTitle("Sample Events")
                          .setContentText(message);
        } else {
            // Add sound to notification.
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder = new NotificationCompat.Builder(this)
                          .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                          .setSmallIcon(R.drawable.ic_stat_ic_notification)
                          .setContentTitle("Sample Events")
                          .setContentText(message)
                          .setSound(notificationSound);
        }

        // Add the notification content to notification object.
        builder.setContentIntent(pendingIntent);

        // Show the notification.
        manager.notify(1, builder.build());
    }
}
