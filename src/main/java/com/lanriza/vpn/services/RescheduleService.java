/*
 * Serves as the target of the hourly alarm: each start hands a new DeferredTask to
 * ServiceUtils.execute, and the service can also post an update notification. onCreate must run
 * before showUpdateNotification, because it fills notificationManager. On Android 8 and later it
 * also registers the com.lanriza.vpn.update channel that the notification is posted to, and a post
 * to a channel that was never created is not shown.
 */
package com.lanriza.vpn.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.lanriza.vpn.R;

import util.DeferredTask;
import util.ServiceUtils;

public class RescheduleService extends Service {
    public NotificationManager notificationManager;

    // Posts the update notification
    public static void showUpdateNotification(RescheduleService service) {
        // The method takes the service as a parameter and reads its notificationManager, so it
        // only works on an instance whose onCreate has already run. Id 4 keeps this notification
        // apart from the VPN notification, which uses id 1, and a later post with id 4 replaces
        // the earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "com.lanriza.vpn.update")
                .setColor(0xFF3183FF)
                .setContentTitle(service.getString(R.string.update_dialog_title))
                .setSmallIcon(R.drawable.ic_app_logo_small)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        service.notificationManager.notify(4, builder.build());
    }
    
    @Override
    public final void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.lanriza.vpn.update", getString(R.string.notification_update), NotificationManager.IMPORTANCE_DEFAULT);
            this.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including each hourly alarm, queues another task. START_STICKY
        // asks the system to restart the service if it is killed.
        ServiceUtils.execute(this, new DeferredTask(this, 7));

        return START_STICKY;
    }
    
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
