/*
 * Holds a notification manager and a notification builder for one notification id. On Android O
 * and later it first registers a high-importance channel with lights, vibration and a badge, and
 * tags the builder as a message. On older releases it sets high priority on the builder instead.
 * Only cancelAll acts on the manager.
 */
package com.mideto.cmview.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    private final int notificationId;
    private final NotificationManager notificationManager;
    private final NotificationCompat.Builder notificationBuilder;
    private final Context context;

    public NotificationHelper(Context context, int notificationId){
        this.notificationId = notificationId;
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the app's uid as text, for example uid 10123 gives "10123".
            // ScreenSharingOverlayService derives its channel id the same way, so both use one
            // channel.
            String channelId = String.valueOf(context.getApplicationInfo().uid);
            NotificationChannel channel = new NotificationChannel(channelId,"ULink通知", NotificationManager.IMPORTANCE_HIGH);
            //开启指示灯，Flash 呼吸灯等
            channel.enableLights(true);
            //启用震动
            channel.enableVibration(true);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);

            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        }else{
            // Releases before O have no channels, so the builder is given an empty channel id
            // there.
            notificationBuilder = new NotificationCompat.Builder(context, "");
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
    }

    /**
     * NotificationManager.cancelAll removes every notification this app has posted, not just the
     * one with notificationId.
     */
    public void cancelAll(){
        this.notificationManager.cancelAll();
    }
}
