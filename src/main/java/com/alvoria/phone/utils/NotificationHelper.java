/*
 * Posts status-bar notifications through one reusable NotificationCompat.Builder and a
 * notification id fixed per instance, so each post from an instance replaces its previous one. The
 * constructors set up a channel on Android O and later. The public show methods fill the builder
 * through buildNotification, then build and post. Because the builder is shared, a setting from an
 * earlier call stays on it unless a later call sets it again.
 */
package com.alvoria.phone.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    private final Context context;
    private final NotificationCompat.Builder builder;
    private final NotificationManager notificationManager;
    private final int notificationId;
    private Notification notification;

    public NotificationHelper(Context context, int notificationId) {
        this.notificationId = notificationId;
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the app's uid, so every instance made with this constructor shares
            // one high-importance channel. Android keeps the importance a channel was first
            // created with.
            String channelId = String.valueOf(context.getApplicationInfo().uid);
            NotificationChannel mChannel = new NotificationChannel(channelId, "ULink会议通知", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(context, channelId);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        } else {
            // Below Android O there are no channels, so the empty channel id is unused and the
            // priority decides prominence instead.
            builder = new NotificationCompat.Builder(context, "");
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
    }

    private void sendNotification(){
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Priority MAX here overrides the HIGH set in the constructor; on Android O and later the
     * channel's importance and sound settings govern instead. The default flags are ORed together:
     * sound plus vibration gives DEFAULT_SOUND | DEFAULT_VIBRATE, and all false gives 0, which
     * clears earlier defaults.
     */
    private void buildNotification(PendingIntent pendingIntent,
                                   int icon, String tickerText, String contextTitle, String contextText, boolean useSound, boolean useVibration, boolean useFlash){
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(icon);
        builder.setTicker(tickerText);
        builder.setContentTitle(contextTitle);
        builder.setContentText(contextText);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        int flags = 0;
        if (useSound) {
            flags |= Notification.DEFAULT_SOUND;
        }
        if (useVibration) {
            flags |= Notification.DEFAULT_VIBRATE;
        }
        if (useFlash) {
            flags |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(flags);
    }

    /**
     * Cancels by the id given, which need not be this instance's own.
     */
    public void cancel(int notificationId){
        notificationManager.cancel(notificationId);
    }

    public void notifyWithRemoteViews(RemoteViews remoteViews, PendingIntent pendingIntent,
                                      int icon, String tickerText, boolean useSound, boolean useVibration, boolean useFlash) {
        // Title and text are passed as null, and the custom layout is set on the built
        // notification's contentView, so it takes the place of the standard collapsed view.
        buildNotification(pendingIntent
                , icon, tickerText, null, null, useSound, useVibration, useFlash);
        notification = builder.build();
        notification.contentView = remoteViews;
        notificationManager.notify(notificationId, notification);
    }

    public void showNotification(PendingIntent pendingIntent, int icon, String tickerText, String contextTitle,
                                 String contextText, boolean useSound, boolean useVibration, boolean useFlash){
        // Below API 16 the plain path is used. Otherwise BigTextStyle shows the full contextText
        // when the notification is expanded.
        if (Build.VERSION.SDK_INT < 16) {
            notifyDirect(pendingIntent, icon,tickerText,
                    contextTitle, contextText, useSound, useVibration, useFlash);
        } else {
            buildNotification(pendingIntent, icon,tickerText,
                    contextTitle, contextText, useSound, useVibration, useFlash);
            notification = new NotificationCompat.BigTextStyle(builder).bigText(contextText).build();
            notificationManager.notify(notificationId, notification);
        }
    }

    public void notifyDirect(PendingIntent pendingIntent,int icon,String tickerText,
                             String contextTitle, String contextText,  boolean useSound, boolean useVibration, boolean useFlash) {
        // Posts with the builder's standard layout and no expanded text style.
        buildNotification(pendingIntent, icon, tickerText, contextTitle,contextText, useSound, useVibration, useFlash);
        sendNotification();
    }

    /**
     * The channel id is the package name plus classStr, so each distinct classStr gets its own
     * channel. It is created at default importance with lights, vibration, badge and sound all
     * off.
     */
    public NotificationHelper(Context context, int notificationId, String classStr) {
        this.notificationId = notificationId;
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getPackageName() + classStr;
            NotificationChannel mChannel = new NotificationChannel(channelId, "会议锁屏控制", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(false);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(context, channelId);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        } else {
            builder = new NotificationCompat.Builder(context, "");
            builder.setPriority(Notification.PRIORITY_HIGH);
            // Below Android O the sound is cleared on the builder itself, since there is no
            // channel to hold it.
            builder.setSound(null);
        }
    }

}
