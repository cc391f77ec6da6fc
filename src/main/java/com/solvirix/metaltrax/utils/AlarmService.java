/*
 * A started service that, on each start, posts one status-bar notification with fixed text;
 * tapping it opens MainActivity above the parent activities declared for it. onStart gets the
 * NotificationManager, builds the back stack and its PendingIntent, then builds the notification
 * and posts it under id 0. Because the id never changes, a later start replaces the earlier
 * notification instead of adding another.
 */
package com.solvirix.metaltrax.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.solvirix.metaltrax.MainActivity;
import com.solvirix.metaltrax.R;

public class AlarmService extends Service {
    /**
     * Rebuilt on every onStart call, so the field holds only the latest builder.
     */
    TaskStackBuilder stackBuilder;
    private NotificationManager mManager;
    int count = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means a bindService call gets no binder, so the service can only be
        // started.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        // The intent and startId go no further than the super call, so every start posts the same
        // notification.
        super.onStart(intent, startId);
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A new builder each time, so every notification opens one MainActivity.
        stackBuilder = TaskStackBuilder.create(this);
        // Adds the parent activities declared for MainActivity in the manifest, so Back from the
        // opened screen goes up through them instead of leaving the app.
        stackBuilder.addParentStack(MainActivity.class);
        final Intent mainIntent = new Intent(this, MainActivity.class);

        mainIntent.putExtra("message", "s");

        Log.d("push", "send notification\n\n\n");

        stackBuilder.addNextIntent(mainIntent);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
        // only the one from the newest start stays valid.
        final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(getNotificationIcon())
                .setContentTitle(Global_function.APP_NAME)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("hi"))

                .setContentText("hello").setNumber(0);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                getNotificationLargeIcon()));
        notiStyle.bigPicture(BitmapFactory.decodeResource(getResources(),
                getNotificationLargeIcon()));
        mBuilder.setContentIntent(resultPendingIntent);
        // Blue light blinking 500 ms on and 500 ms off, on devices that have one.
        mBuilder.setLights(Color.BLUE, 500, 500);
        // Alternating delay and vibrate durations in milliseconds: wait 1 s, vibrate 1 s, wait 1
        // s, vibrate 1 s, wait 1 s.
        long[] pattern = {1000, 1000, 1000, 1000, 1000};
        mBuilder.setVibrate(pattern);
        Notification notification = mBuilder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // If notification is present, then we update existing notification

        mManager.notify(0, notification);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // Both branches give R.drawable.icon, so the same resource is used on every API level.
        return useWhiteIcon ? R.drawable.icon : R.drawable.icon;
    }

    private int getNotificationLargeIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon : R.drawable.icon;
    }
}
