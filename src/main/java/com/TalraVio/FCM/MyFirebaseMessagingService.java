/*
 * Handles incoming Firebase push messages, but only while the stored "isUserLoggedIn" flag is
 * true. If NotificationsActivity is on screen, the message text is only re-sent as a local
 * broadcast. Otherwise the text is added to the front of a per-user list of at most ten recent
 * messages kept through AppPreferences, a per-user unread flag is set, and a status-bar
 * notification is posted by showNotification. When a BaseActivity is visible, the notification
 * dots of four activities are also refreshed. Each posted notification gets a new id from
 * NotificationIdGenerator, so earlier notifications are not replaced.
 */
package com.TalraVio.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.TalraVio.Activities.BaseActivity;
import com.TalraVio.Activities.MainActivity;
import com.TalraVio.Activities.MyFavoriteActivity;
import com.TalraVio.Activities.NotificationsActivity;
import com.TalraVio.Activities.SettingsActivityLoggedInUser;
import com.TalraVio.Activities.UploadActivity;
import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";
    /**
     * Working copy of the recent messages, newest first. It is replaced by the stored list
     * whenever that list is non-empty, so the persisted list is the one that counts.
     */
    private ArrayList<String> recentMessages = new ArrayList<>();


    private void showNotification(String messageBody) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle(getResources().getString(R.string.app_name));

        // Lines are added in list order, which is newest first as kept by onMessageReceived.
        for (int i = 0; i < recentMessages.size(); i++)
            inboxStyle.addLine(recentMessages.get(i));

        Intent intent = new Intent(this, NotificationsActivity.class);
        // The stack holds the parents declared for MainActivity followed by NotificationsActivity.
        // A tap on the notification opens NotificationsActivity with that back stack beneath it.
        android.support.v4.app.TaskStackBuilder stackBuilder = android.support.v4.app.TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 is shared by every notification. An existing pending intent has its
        // extras replaced, and it can fire again from each notification.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26 (O). Below that, the notification is posted
        // directly and the channel id given to the builder plays no part.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "id_notification_channel")
                            .setSmallIcon(R.drawable.ic_stat_ttd)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent).setColor(getResources().getColor(R.color.colorPrimary)).setPriority(NotificationCompat.PRIORITY_MAX);

            notificationManager.notify(NotificationIdGenerator.nextNotificationId(), notificationBuilder.build());
        } else {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            CharSequence name = "" + getResources().getString(R.string.app_name);
            int id = NotificationIdGenerator.nextNotificationId();
            // From O on, the channel is created before posting because a notification on a channel
            // that doesn't exist is not shown. Creating it again with the same id updates the
            // existing channel, so its description follows the latest message body.
            NotificationChannel mChannel = new NotificationChannel("id_notification_channel", name, importance);
            mChannel.setDescription(messageBody);
            mChannel.enableLights(true);
            mChannel.setLightColor(getResources().getColor(R.color.colorPrimary));
            notificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "id_notification_channel")
                            .setSmallIcon(R.drawable.ic_stat_ttd)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent).setBadgeIconType(R.drawable.ic_stat_ttd)
                            .setChannelId("id_notification_channel")
                            .setPriority(NotificationCompat.PRIORITY_MAX).setWhen(System.currentTimeMillis());

            notificationManager.notify(id, notificationBuilder.build());

        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.v("FCM", "push received");
        Map data;

        // A missing key reads as false, so pushes that arrive before any login are dropped
        // silently.
        if (AppPreferences.getBoolean(this, "isUserLoggedIn")) {

            data = remoteMessage.getData();
            // This is null when the payload has no "message" entry.
            String messageBody = (String) data.get("message");
            Log.d("FCM", "new message");
            // The early return skips storage, the unread flag and showNotification, so the visible
            // notifications screen is the only place the message appears.
            if (NotificationsActivity.screenVisible) {
                Intent intent = new Intent();
                intent.setAction("com.TalraVio.broadcast.notification");
                intent.putExtra("message", messageBody);
                android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                return;
            } else if (BaseActivity.isVisible) {
                // The stored list is read for the current user_id, and the in-memory list is kept
                // when nothing is stored. The cap is held at ten: with ten entries, index 9 (the
                // oldest) is removed before the new text goes in at index 0, so the size stays 10.
                if (AppPreferences.getStatusBarNotifications(this) != null && !AppPreferences.getStatusBarNotifications(this).isEmpty())
                    recentMessages = AppPreferences.getStatusBarNotifications(this);
                if (recentMessages.size() == 10)
                    recentMessages.remove(9);
                recentMessages.add(0, messageBody);

                AppPreferences.setStatusBarNotifications(this, recentMessages);
                // The key is prefixed with user_id, so each account has its own unread flag.
                AppPreferences.putBoolean(this, AppPreferences.getString(this, "user_id") + "isUnreadNotification", true);
                // These static refreshes run only on this branch, where some BaseActivity is on
                // screen.
                MainActivity.updateNotificationDot();
                UploadActivity.updateNotificationDot();
                SettingsActivityLoggedInUser.updateNotificationDot();
                MyFavoriteActivity.refreshNotificationDot();

            } else {

                if (AppPreferences.getStatusBarNotifications(this) != null && !AppPreferences.getStatusBarNotifications(this).isEmpty())
                    recentMessages = AppPreferences.getStatusBarNotifications(this);
                if (recentMessages.size() == 10)
                    recentMessages.remove(9);
                // Same list update as the visible branch, without refreshing any dots.
                recentMessages.add(0, messageBody);

                AppPreferences.setStatusBarNotifications(this, recentMessages);
                AppPreferences.putBoolean(this, AppPreferences.getString(this, "user_id") + "isUnreadNotification", true);
            }

            // Reached from both branches that did not return, so both of them post a status-bar
            // notification.
            showNotification(messageBody);

        }

    }


}
