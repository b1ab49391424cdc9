/*
 * Each data message is handled in onMessageReceived in a fixed order. Title, message and count are
 * stored in preferences for ActHome, an APP_NOTIFICATION_COMES broadcast limited to this package
 * is sent, and a high-importance notification is posted. onNewToken stores the new token and
 * resets KEY_TIME. Each notification gets its own id and PendingIntent request code, taken from
 * the current time.
 */
package com.jalrefen.napuledeliveryitalia.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrefen.napuledeliveryitalia.R;
import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.helpers.Config;
import com.jalrefen.napuledeliveryitalia.helpers.PreferenceConnector;

import java.util.Map;

/**
 * Push messages carry "title", "message" and the unread "count" as data. They are stored for
 * ActHome, announced with the APP_NOTIFICATION_COMES broadcast and posted as a notification that
 * opens ActHome with the title and message extras.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Missing keys become "", so the stored values and the notification text are never null.
        String title = data.get("title") != null ? data.get("title") : "";
        String message = data.get("message") != null ? data.get("message") : "";
        Log.e(TAG, "message ===== " + title);

        // Each message overwrites the previous stored title and message, so only the latest is
        // kept.
        PreferenceConnector.writeString(this, "USER_NOTIFICATION_TITLE", title);
        PreferenceConnector.writeString(this, "USER_NOTIFICATION_MESSAGE", message);
        // The count is written only when the message carries one; otherwise the stored count stays
        // as it was.
        if (data.get("count") != null) {
            PreferenceConnector.writeString(this, "USER_NOTIFICATION_COUNT", data.get("count"));
        }

        // ActHome registers its receiver with registerReceiver, so a package broadcast reaches it.
        Intent broadcast = new Intent(Config.APP_NOTIFICATION_COMES);
        // Setting the package limits delivery to this app's own receivers.
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);

        showNotification(title, message);
    }

    @Override
    public void onNewToken(String token) {
        // The new token is kept in preferences under DEVICE_TOKEN.
        PreferenceConnector.writeString(this, "DEVICE_TOKEN", token);
        // Lets ActHome's timer send the new token on its next resume instead of a day later.
        PreferenceConnector.writeLong(this, "KEY_TIME", 0L);
    }

    private void showNotification(String title, String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created for every message from API 26 on. Creating an existing channel
        // again doesn't change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(Config.FCM_CHANNEL_ID,
                    Config.FCM_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }

        Intent intent = new Intent(this, ActHome.class);
        // Opening the notification clears the existing task, so ActHome starts fresh with the
        // title and message extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        // The mask keeps the low 28 bits of the current time in milliseconds, giving a
        // non-negative int from 0 to 268435455. Messages arriving in different milliseconds get
        // different PendingIntents, so FLAG_UPDATE_CURRENT doesn't overwrite another
        // notification's extras.
        int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
        // Recent Android versions require a mutability flag on a PendingIntent, and this one is
        // immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Config.FCM_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        // The same value serves as notification id, so each message adds a new notification
        // instead of replacing the last one.
        notificationManager.notify(requestCode, builder.build());
    }
}
