/*
 * Hosts the sale-bill upload worker as an Android service. Each bind hands out the shared
 * BillUploadServiceBinder singleton, whose run method does the uploading. Each start command first
 * resets failed bills in the local database and then puts the service in the foreground. On API 26
 * and later the foreground notification needs a channel, so the private startForeground builds
 * one; older releases get a bare Notification.
 */
package com.sylalin.sspostd.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import androidx.core.app.NotificationCompat;

import com.sylalin.sspostd.database.DbLocal;

public class BillUploadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same process-wide binder, so all clients share one upload loop
        // and one listener slot.
        return BillUploadServiceBinder.shareInstance();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Runs before going foreground on every start; if it throws, the catch below also
            // skips startForeground for that start.
            DbLocal.resetFailureBill();
            if (Build.VERSION.SDK_INT >= 26) {
                startForeground();
            } else {
                // Below API 26 no channel is needed, so an empty Notification is enough, and the
                // process id serves as the non-zero notification id.
                startForeground(Process.myPid(), new Notification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForeground() {
        // On API 26 and later the channel's importance decides how the notification shows, not the
        // builder's priority. Here the channel uses importance NONE, so the ongoing notification
        // stays low-visibility. Creating a channel with an id that already exists on a later start
        // does not add a second channel.
        String CHANNEL_ONE_ID = "com.sylalin.epos.channel.upload";
        String CHANNEL_ONE_NAME = "local data upload channel";
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                .setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        startForeground(Process.myPid(), notification);
    }
}
