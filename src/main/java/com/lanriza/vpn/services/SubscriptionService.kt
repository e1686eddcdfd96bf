/*
 * Checks the stored subscription's expiry each time the service is started, and posts one
 * notification if the subscription has lapsed, ends today or ends within three days. onCreate must
 * run first. It gets the notification manager and, on Android O and later, registers the channel
 * whose id showNotification's builder reuses. onStartCommand reads the subscription, works out the
 * whole days left and passes the chosen text to showNotification.
 */
package com.lanriza.vpn.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.vpn.api.SecureSettings
import com.lanriza.vpn.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import model.Subscription
import app.widget.ConnectivityChecker

class SubscriptionService : Service() {
    private var notificationManager: NotificationManager? = null

    private fun showNotification(message: String) {
        val notificationIntent = Intent()
        // The content intent wraps an empty Intent, and FLAG_IMMUTABLE is the mutability flag
        // recent Android versions require on a PendingIntent.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

        val notification: Notification = NotificationCompat.Builder(this, "com.lanriza.vpn.subscription")
            .setColor(0xFF3183FF.toInt())
            .setContentTitle(getString(R.string.notification_subscription))
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_app_logo_small)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // The fixed id 2 makes each new notification replace the previous one rather than stack.
        notificationManager!!.notify(2, notification)
    }

    /**
     * Returning null makes the service unbindable, so it only works through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? = null
    override fun onCreate() {
        super.onCreate()

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26, and on those versions a notification posted to an
        // unregistered channel id is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("com.lanriza.vpn.subscription", this.getString(R.string.notification_subscription),
                NotificationManager.IMPORTANCE_DEFAULT)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val subscription: Subscription? = SecureSettings(this).getSubscription()

        if (subscription != null) {
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            try {
                // An unparsable expiry string throws here, or a null result fails checkNotNull
                // below. The empty catch swallows either case, so no notification is posted.
                val parsedDate: Date? = format.parse(subscription.expired)
                val now: Date = Date()
                val nowCalendar: Calendar = Calendar.getInstance()
                nowCalendar.time = now
                val endCalendar = Calendar.getInstance()
                endCalendar.time = checkNotNull(parsedDate)
                val diff = endCalendar.timeInMillis - nowCalendar.timeInMillis
                // Integer division truncates toward zero. 36 hours left gives 1, and 12 hours past
                // expiry gives 0, so that still counts as ending today. The value only becomes
                // negative from 24 hours past expiry.
                val days = diff / (1000L * 60 * 60 * 24)
                if (days < 0) {
                    showNotification(getString(R.string.notification_subscription_end))
                } else if (days == 0L) {
                    showNotification(getString(R.string.notification_subscription_ends))
                } else if (days <= 3L) {
                    showNotification(
                        getString(R.string.notification_subscription_expired) + " " +
                                ConnectivityChecker(this, 1).premiumDuration(days)
                    )
                }
            } catch (_: Exception) {
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs the
        // check again.
        return START_STICKY
    }
}
