/*
 * Hosts the second bill upload worker as an Android service: every bind returns the shared
 * LsBillUploadServiceBinder. Each start resets failed bills in the local database and then
 * promotes the service to the foreground. It builds its notification on a channel id of its own,
 * apart from the one BillUploadService uses.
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

public class LsBillUploadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder instance serves every bind, so all clients of this service share one
        // upload loop.
        return LsBillUploadServiceBinder.shareInstance();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The same reset that BillUploadService runs on start; if it throws, going foreground
            // is skipped for this start.
            DbLocal.resetFailureBill();
            if (Build.VERSION.SDK_INT >= 26) {
                startForeground();
            } else {
                // Before API 26 no channel exists, so a blank Notification with the process id as
                // its id is used.
                startForeground(Process.myPid(), new Notification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForeground() {
        // A channel id different from BillUploadService's keeps the two services' notifications on
        // separate channels. Both channels are created at importance NONE, so the channel, not the
        // builder's high priority, decides visibility on API 26 and later.
        String CHANNEL_ONE_ID = "com.sylalin.epos.channel.upload.ls";
        String CHANNEL_ONE_NAME = "local data upload channel ls";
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
