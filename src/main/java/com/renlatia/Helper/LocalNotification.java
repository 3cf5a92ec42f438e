/*
 * A broadcast receiver that posts a reminder notification when the app's process is not in the
 * foreground and PreferenceManager.getPushNotification() returns true. onReceive picks the text
 * from the "openfrom" extra, then showNotification builds the notification with the API the
 * running Android version supports. On Android O and later, the inner NotificationContext
 * registers the channel and returns a compat builder; on older versions, a plain
 * Notification.Builder is filled in. Tapping the notification opens GameMainScreen through the
 * PendingIntent from createContentIntent.
 */
package com.renlatia.Helper;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.renlatia.tonkpro.GameMainScreen;
import com.renlatia.tonkpro.R;

import java.util.List;
import java.util.Random;

import android.support.v4.app.NotificationCompat;

public class LocalNotification extends BroadcastReceiver {
    /*
    Properties
     */
    NotificationManager notificationManager;
    /**
     * Read on each broadcast; it is true when the extra is absent, which selects the fixed hourly
     * message.
     */
    boolean openFrom = false;

    /*
    Methods
     */
    public class NotificationContext extends ContextWrapper {
        /**
         * Fetched lazily by getNotificationManager and reused on later calls.
         */
        private NotificationManager manager;

        public NotificationContext(Context base) {
            super(base);
            // The channel is registered at construction, so on Android O and later the builder
            // from buildNotification has a channel to post to.
            ensureChannel();
        }

        private NotificationManager getNotificationManager(){
            if(manager == null)
                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            return manager;
        }

        /**
         * The first parameter becomes the title; the second is both the short text and the
         * expanded BigTextStyle text. The vibrate pattern alternates off and on durations in
         * milliseconds, starting with a 1000 ms wait, and priority 0 is the default priority.
         */
        public NotificationCompat.Builder buildNotification(String token, String message){
            String title = token;
            String body = message;

            Uri soundUri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_round_launcher);
            PendingIntent contentIntent = createContentIntent(this);

            return new NotificationCompat.Builder(this, "com.renlatia.tonkpro.ANDROID")
                    .setSmallIcon(R.mipmap.ic_silhouette_launcher).setContentTitle(title)
                    .setLargeIcon(icon)
                    .setVibrate(new long[]{1000,1000,1000, 1000, 1000})
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setSound(soundUri)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(0);
        }

        /**
         * Channels exist only from Android O on; creating a channel again with an existing id
         * updates it rather than adding a second one, so this can run for every notification.
         */
        public void ensureChannel(){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel c = new NotificationChannel("com.renlatia.tonkpro.ANDROID", "ANDROID CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
                c.enableLights(true);
                c.enableVibration(true);
                c.setLightColor(Color.GREEN);
                c.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getNotificationManager().createNotificationChannel(c);
            }
        }
    }

    /**
     * Reports foreground when this package's process is the one in front of the user. Its tasks
     * are listed even while it is in the background, so they cannot tell.
     */
    private boolean isAppInForeground(Context context) {
        boolean isInForeground = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = null;
        if (activityManager != null) {
            tasks = activityManager.getRunningAppProcesses();
        }
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                // The process name must equal the package name apart from case, so a process whose
                // name carries an extra suffix does not count.
                if (tasks.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && tasks.get(i).processName.equalsIgnoreCase(context.getPackageName())) {
                    isInForeground = true;
                    break;
                }
            }
        }
        return isInForeground;
    }

    public PendingIntent createContentIntent(Context context) {
        Intent resultIntent = new Intent(context, GameMainScreen.class);
        // Request code 0 with no flags means repeated calls with the same context return the same
        // PendingIntent for GameMainScreen.
        int requestId = 0;
        int flags = 0;
        return PendingIntent.getActivity(context, requestId, resultIntent, flags);
    }

    /**
     * Below O the passed manager is used; from O on it is replaced by the one from
     * NotificationContext. Each path posts with a fixed id (102 on O and later, 0 before), so a
     * new reminder replaces the previous one with that id.
     */
    public void showNotification(Context context, NotificationManager mNotificationManager,
                                 String title, String messageText) {
        PendingIntent contentIntent = createContentIntent(context);

        Notification notification = null;
        int id = 0;

        // Created on every version but only filled in and built below O.
        Notification.Builder nb = new Notification.Builder(context);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationContext nc = new NotificationContext(context);
            NotificationCompat.Builder nbc = nc.buildNotification(title, messageText);
            mNotificationManager = nc.getNotificationManager();

            id = 102;
            notification = nbc.build();
        }else if(Build.VERSION.SDK_INT >= 21){
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            nb.setContentTitle(title)
                    .setContentText(messageText)
                    .setSmallIcon(R.mipmap.ic_silhouette_launcher)
                    .setStyle(new Notification.BigTextStyle().bigText(messageText))
                    .setAutoCancel(true)
                    .setLargeIcon(icon);
        }else{
            nb.setContentTitle(title)
                    .setContentText(messageText)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true);
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            // The content intent is attached only on this path because the O builder already
            // carries one; wrapping the builder in BigTextStyle makes build() produce the
            // expandable form.
            nb.setContentIntent(contentIntent);
            notification = new Notification.BigTextStyle(nb).build();
        }

        mNotificationManager.notify(id, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read before the foreground check, so the field updates even when nothing is posted.
        openFrom = intent.getBooleanExtra("openfrom", true);

        // No reminder is posted while the user is in the app.
        if (isAppInForeground(context))
            return;

        if (PreferenceManager.getPushNotification()) {
            String title = context.getResources().getString(R.string.app_name);
            String[] messages = {
                    "DID YOU FORGET YOUR SLOT MACHINE REWARD TODAY??",
                    "YOUR FREE SPIN IS READY!! SPIN NOW!",
                    "COLLECT YOUR TODAY'S DAILY BONUS CHIPS BEFORE IT EXPIRES." };

            // When openFrom is true the fixed hourly message is used; otherwise one of the three
            // messages is picked at random, so nextInt(3) returning 2 selects the daily-bonus one.
            String message = openFrom ?
                    "YOUR HOURLY BONUS IS READY! COLLECT NOW!" :
                    messages[new Random().nextInt(messages.length)];

            showNotification(context, notificationManager,
                    title,
                    message
            );
        }
    }
}
