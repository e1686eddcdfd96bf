/*
 * Drives three background paths by calling receivers and services directly, reading the results
 * from the shadow NotificationManager and AlarmManager. A receiver schedules a repeating alarm,
 * and the test starts the service by hand with that alarm's intent. The service posts a notice
 * under a fixed id: 2 for subscription expiry and 4 for an available update. A push message posts
 * under id 3. The class has no base class, so the update test starts and stops its own backend.
 */
package com.lanriza.vpn.services

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.core.content.edit
import androidx.core.os.bundleOf
import org.robolectric.RuntimeEnvironment
import app.json.DataSerializer
import app.vpn.api.SecureSettings
import backend.Backend
import com.google.firebase.messaging.RemoteMessage
import com.lanriza.vpn.firebase.MessagingService
import com.lanriza.vpn.receivers.RescheduleReceiver
import com.lanriza.vpn.receivers.SubscriptionReceiver
import com.lanriza.vpn.ui.activities.MainActivity
import model.Subscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The daily subscription check, the update check after boot, and push messages. */
@RunWith(RobolectricTestRunner::class)
class BackgroundNoticesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    private val notifications = shadowOf(manager)
    /**
     * The colour every notice checked here is expected to carry.
     */
    private val blue = 0xFF3183FF.toInt()

    /**
     * Null when nothing is posted under the id or when the notice has no text.
     */
    private fun text(id: Int): String? = notifications.getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    /** The intent of the one alarm the app has set, checked for its interval. */
    private fun alarmIntent(interval: Long): Intent {
        // single() fails if the receiver set no alarm or more than one; the operation's saved
        // intent is what the service is then started with.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        assertEquals(interval, alarm.interval)
        return shadowOf(alarm.operation).savedIntent
    }

    /** Lets the main looper run for up to 3 s, until the notification with this id is posted. */
    private fun waitFor(id: Int): Notification? {
        // Advances main-looper time in steps because the update check answers from the network
        // later; null after 3 s means no notice was posted.
        val end = System.currentTimeMillis() + 3000
        while (notifications.getNotification(id) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return notifications.getNotification(id)
    }

    @Test
    fun dailyCheckPostsExpiryNotice() {
        // This action makes the receiver schedule the daily check.
        SubscriptionReceiver().onReceive(app, Intent("ACTION_ALLOW_ALARMS_PERMISSION"))
        val intent = alarmIntent(AlarmManager.INTERVAL_DAY)
        fun check(hoursLeft: Long): String? {
            // Cleared first so that a null text means this run posted nothing.
            manager.cancelAll()
            // Expiry is written as local time without a zone, hoursLeft from now: 49 hours gives 2
            // days, 5 gives today, -30 gives ended, and 240 gives no notice.
            val expired = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date(System.currentTimeMillis() + hoursLeft * 3600_000))
            SecureSettings(app).sharedPreferences.edit(commit = true) { putString("data", DataSerializer.toJson(Subscription().also { it.expired = expired })) }
            // Runs the service with the alarm's own intent.
            Robolectric.buildService(SubscriptionService::class.java, intent).create().startCommand(0, 1)
            return text(2)
        }
        assertEquals("Your subscription ends in 2 days", check(49))
        assertEquals(blue, notifications.getNotification(2).color)
        assertEquals("Your subscription ends today", check(5))
        assertEquals("Your subscription has ended", check(-30))
        assertNull(check(24 * 10))
    }

    @Test
    fun afterBootTheUpdateCheckPostsItsNoticeForANewerVersion() {
        val backend = Backend.startHere()
        try {
            // Boot completion makes the receiver schedule the hourly update check.
            RescheduleReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
            val intent = alarmIntent(AlarmManager.INTERVAL_HOUR)
            fun check(): Notification? {
                Robolectric.buildService(RescheduleService::class.java, intent).create().startCommand(0, 1)
                return waitFor(4)
            }
            // The stand-in offers version 1, older than the app's.
            assertNull(check())
            // Offering one above the installed versionCode makes the next check post the notice.
            backend.api.offerUpdate(app.packageManager.getPackageInfo(app.packageName, 0).versionCode + 1)
            val notice = check()!!
            assertEquals("A new version of the app is available", notice.extras.getString(Notification.EXTRA_TITLE))
            assertEquals(blue, notice.color)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun pushPostsItsNotificationAndNewTokenIsStored() {
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        // gcm.n.title and gcm.n.body are the keys RemoteMessage reads as the notification's title
        // and body.
        service.onMessageReceived(RemoteMessage(bundleOf("gcm.n.title" to "News", "gcm.n.body" to "Servers added")))
        val notice = notifications.getNotification(3)
        assertEquals("News", notice.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Servers added", text(3))
        assertEquals(blue, notice.color)
        // Tapping the notice opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notice.contentIntent).savedIntent.component!!.className)

        service.onNewToken("token-1")
        // The new token is stored under "FCM" in SecureSettings.
        assertEquals("token-1", SecureSettings(app).sharedPreferences.getString("FCM", null))
    }
}
