/*
 * Checks how values one component stores are read back by others. Remote-config endpoint lists
 * saved at startup are read by StartupCallback and ApiActivity. A bot logout clears the session
 * but keeps the device id. AppUtils.isSubscribed judges a stored Subscription by its type and
 * expiry.
 */
package app.vpn.api

import android.view.View
import android.widget.TextView
import app.callbacks.StartupCallback
import app.json.DataSerializer
import app.utils.AppUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.ApiActivity
import com.lanriza.vpn.ui.activities.SettingsActivity
import com.lanriza.vpn.ui.activities.StartActivity
import model.Subscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.WithBackend
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The session and storage rules: what one caller writes, the others read back under their names. */
@RunWith(RobolectricTestRunner::class)
class StorageRulesTest : WithBackend() {
    @Test
    fun remoteListsAreSavedWhereTheApiScreenAndStartupReadThem() {
        val remote = FirebaseRemoteConfig.getInstance()
        // Builds StartActivity and lets the queued work run, so the remote values are saved before
        // the test reads them.
        fun start() = Robolectric.buildActivity(StartActivity::class.java).setup().also { idle() }
        // Bare hosts become https URLs ending in /api/, and each core host is paired with the
        // payment host: core1, core2 and pay give two pairs.
        val pairs = listOf("https://core1.example/api/" to "https://pay.example/api/", "https://core2.example/api/" to "https://pay.example/api/")
        try {
            // FirebaseRemoteConfig returns its defaults when nothing has been fetched, so these
            // defaults serve as the remote values.
            remote.setDefaultsAsync(mapOf("api_core_urls" to "core1.example,core2.example", "api_payment_urls" to "pay.example"))
            start()
            assertEquals(pairs, StartupCallback.urlPairs(app))
            val screen = Robolectric.buildActivity(ApiActivity::class.java).setup().get()
            // The API screen shows the first saved core host without its scheme or path.
            assertEquals("API: core1.example", screen.findViewById<TextView>(R.id.api_text).text.toString())

            // Blank remote values keep the saved lists
            remote.setDefaultsAsync(emptyMap())
            start()
            assertEquals(pairs, StartupCallback.urlPairs(app))
        } finally {
            // Reset in finally so that later tests in the same process don't start with these
            // lists.
            remote.setDefaultsAsync(emptyMap())
        }
    }

    @Test
    fun botLogoutClearsTheSessionButKeepsTheDeviceId() {
        val deviceId = session.deviceId
        // Every session value is filled as for a bot account; a Subscription of type bot marks the
        // session as a bot's.
        session.preferences.edit().putString("user", "bot@example.com").putString("token", "bot-token").putString("key", "bot-key")
            .putString("data", DataSerializer.serialize(Subscription().apply { type = "bot" })).commit()
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.btn_logout).performClick()
        assertEquals(StartActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(deviceId, session.deviceId)
        assertNull(session.user)
        assertNull(session.token)
        assertNull(session.activationCode)
        assertNull(session.subscription)
    }

    @Test
    fun subscribedOnlyWhilePaidAndBeforeAReadableExpiry() {
        fun subscribed(type: String, expired: String): Boolean {
            // Each call overwrites the stored data, so no result depends on an earlier call.
            session.preferences.edit().putString("data", DataSerializer.serialize(Subscription().also { it.type = type; it.expired = expired })).commit()
            return AppUtils.isSubscribed(app)
        }
        // Expiry is written in this pattern without a zone, and one hour either side of now
        // separates a future expiry from a past one.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val later = format.format(Date(System.currentTimeMillis() + 3600_000))
        assertTrue(subscribed("paid", later))
        assertFalse(subscribed("free", later))
        assertFalse(subscribed("paid", format.format(Date(System.currentTimeMillis() - 3600_000))))
        // Unreadable: the server's bot form before ActionCallback mends it
        assertFalse(subscribed("paid", later.replace('T', ' ')))
    }
}
