/*
 * Arms a repeating alarm once the device finishes booting, so that RescheduleService is started
 * about once an hour from then on. scheduleReschedule is public and static, so other code can arm
 * the same alarm without going through a broadcast.
 */
package com.lanriza.vpn.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanriza.vpn.services.RescheduleService;

import io.sentry.Sentry;

public class RescheduleReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            scheduleReschedule(context);
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives a matching PendingIntent on every call, so
     * AlarmManager replaces the existing alarm rather than adding a second one. The inexact repeat
     * lets the system shift firings to batch them. Any failure is sent to Sentry.
     */
    public static void scheduleReschedule(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent serviceIntent = new Intent(context, RescheduleService.class);
            int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, flag);
            if (alarmManager != null) {
                // Set repeat after every 1 hour (1000*60*60)= 3600000 milliseconds = 1 hour
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                        1000*60*60, pendingIntent);
            }
        } catch (Exception e) {
            Sentry.captureException(e);
        }
    }

}
