/*
 * Turns incoming push messages into a local notification and saves refreshed push tokens. On each
 * message it ensures the notification channel exists on Android O and later, builds a notification
 * from the message's title and body that opens MainActivity when tapped, and posts it. A new token
 * is written into SecureSettings' shared preferences under "FCM", and any failure there is
 * reported to Sentry instead of being thrown.
 */
package com.lanriza.vpn.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.MainActivity
import io.sentry.Sentry
import app.vpn.api.SecureSettings

class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26, and the builder's channel id below must match this one;
        // creating a channel that already exists does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("com.lanriza.vpn.notify", getString(R.string.notification_notify),
                NotificationManager.IMPORTANCE_DEFAULT)
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(notificationChannel)
        }
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingNotificationIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        val notify = NotificationCompat.Builder(this, "com.lanriza.vpn.notify")
            .setColor(0xFF3183FF.toInt())
            .setContentTitle(remoteMessage.notification!!.title)
            .setContentText(remoteMessage.notification!!.body)
            .setSmallIcon(R.drawable.ic_app_logo_small)
            .setContentIntent(pendingNotificationIntent)
            .setOngoing(false)
        // Fixed id 3 means a newer message replaces the one shown rather than stacking.
        notificationManager.notify(3, notify.build())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        try {
            SecureSettings(applicationContext).apply {
                sharedPreferences.edit {
                    putString("FCM", token)
                }
            }
        } catch (e: Exception) {
            Sentry.captureException(e)
        }
    }
}
