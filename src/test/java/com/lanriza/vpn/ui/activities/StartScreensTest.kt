package com.lanriza.vpn.ui.activities

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.utils.AppUtils
import app.vpn.api.ApiClient
import app.vpn.api.SecureSettings
import app.vpn.storage.MmkvManager
import com.google.gson.JsonObject
import com.lanriza.vpn.R
import com.lanriza.vpn.v2ray.service.V2RayVpnService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration
import testing.WithBackend

/** Start, policy, first screen, e-mail and device-id login and the API screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartScreensTest : WithBackend(100) {
    /** The next screen the app starts, waited for. */
    private fun nextScreen(): Intent {
        // Polls and consumes the application's started-activity queue until an intent appears,
        // then returns that first intent.
        var intent: Intent? = null
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /**
     * Gives null when no toast has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Without an intent, a plain explicit intent for the type is used. setup() takes the activity
     * to resumed.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get()

    /**
     * Returns the class name of the screen StartActivity routes to.
     */
    private fun launch(): String = open(StartActivity::class.java).let { nextScreen().component!!.className }

    @Test
    fun launchRoutesByStoredSession() {
        // On a fresh install the policy is not yet accepted, so the policy screen comes first.
        assertEquals(PolicyActivity::class.java.name, launch())
        AppUtils.setPolicyAccepted(app)
        assertEquals(AuthActivity::class.java.name, launch())

        // A stored key alone is enough to reach the main screen.
        SecureSettings(app).sharedPreferences.edit().putString("key", "bot-key").commit()
        assertEquals(MainActivity::class.java.name, launch())

        // clearAll removes the key, and signIn(false) stores only a token, so the subscription
        // checked next must come from the launch itself.
        SecureSettings(app).clearAll()
        signIn(false)
        assertEquals(MainActivity::class.java.name, launch())
        assertTrue(SecureSettings(app).subscription != null)
        // Before the main screen: the server's mux, fragmentation and links.
        val settings = MmkvManager.settingsStorage()
        // Each value is read with a default that differs from the expected one, so a missing write
        // fails.
        assertEquals(16, settings.decodeInt("pref_mux_xudp_concurency", 0))
        assertEquals("reject", settings.decodeString("pref_mux_xudp_quic", null))
        assertEquals("100-200", settings.decodeString("pref_fragment_length", null))
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("https://t.me/examplehelp", prefs.getString("api_support_url", null))
        assertEquals("https://my.vpnservice.example/cabinet", prefs.getString("api_account_url", null))
    }

    @Test
    fun javaLauncherRoutesByStoredCredentials() {
        // This is the launcher class in the com.lanriza.vpn package, a different class from the
        // StartActivity of this test's package.
        fun launchJava() = open(com.lanriza.vpn.StartActivity::class.java).let { nextScreen().component!!.className }
        assertEquals(InitialActivity::class.java.name, launchJava())

        // A key the backend rejects routes the same way as no key.
        SecureSettings(app).sharedPreferences.edit().putString("key", "refused").commit()
        assertEquals(InitialActivity::class.java.name, launchJava())

        // A key the bot issued: the answer's session is kept, and the main screen stays and connects.
        SecureSettings(app).sharedPreferences.edit().putString("key", backend.api.issueBotKey(7, 30, "VLESS")).commit()
        assertEquals(MainActivity::class.java.name, launchJava())
        assertEquals("bot", SecureSettings(app).subscription!!.type)
        // A null prepare result means VPN permission is already granted, so tapping the switch can
        // start the service without a consent screen.
        ShadowVpnService.setPrepareResult(null)
        val main = open(MainActivity::class.java).also { idle() }
        assertFalse(main.isFinishing)
        main.findViewById<View>(R.id.btn_switch_off).performClick()
        // Peeking leaves the intent in the queue, and the next line takes it.
        waitUntil { shadowOf(app).peekNextStartedService() != null }
        assertEquals(V2RayVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun policyLinksAndContinueOnPhones() {
        val policy = open(PolicyActivity::class.java)
        policy.findViewById<View>(R.id.first_link_row).performClick()
        // Each link row starts a view intent whose data is the page's URL.
        assertEquals("https://service.example/privacy", nextScreen().dataString)
        policy.findViewById<View>(R.id.second_link_row).performClick()
        assertEquals("https://service.example/terms", nextScreen().dataString)

        policy.findViewById<View>(R.id.continue_row).performClick()
        assertEquals(InitialActivity::class.java.name, nextScreen().component!!.className)
        // Continuing records acceptance, so the policy is not shown again.
        assertFalse(AppUtils.shouldShowPolicy(app))
    }

    @Test
    fun firstScreenButtonsAndLoginByDeviceId() {
        val initial = open(InitialActivity::class.java)
        // The start and settings buttons both lead to the e-mail login screen.
        for (button in intArrayOf(R.id.start_button, R.id.settings_button)) {
            initial.findViewById<View>(button).performClick()
            assertEquals(AuthActivity::class.java.name, nextScreen().component!!.className)
        }
        // The help button signs in by device id and goes straight to the main screen.
        initial.findViewById<View>(R.id.help_button).performClick()
        assertEquals(MainActivity::class.java.name, nextScreen().component!!.className)
        assertTrue(SecureSettings(app).token != null && SecureSettings(app).subscription != null)
        // The account is the one the server keys to the device's id.
        val api = ApiClient.getApiService(app)
        val account = api.getUserInfo(SecureSettings(app).token).execute().body()!!.response
        val token = ApiClient.toJsonObject(api.authHwid(JsonObject().apply { addProperty("hwid", deviceId) }).execute().body()!!.response).getString("token")
        assertEquals(account, api.getUserInfo(token).execute().body()!!.response)
    }

    @Test
    fun authScreenLoginByDeviceIdAndItsNetworkFailure() {
        val auth = open(AuthActivity::class.java)
        // The auth screen's cancel button signs in by device id. With an unreachable endpoint it
        // shows the error toast and starts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api", "https://localhost:1/api/").commit()
        auth.findViewById<View>(R.id.btn_cancel).performClick()
        waitUntil { toast() == app.getString(R.string.error_response) }
        assertNull(shadowOf(app).nextStartedActivity)

        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("api").commit()
        auth.findViewById<View>(R.id.btn_cancel).performClick()
        assertEquals(MainActivity::class.java.name, nextScreen().component!!.className)
    }

    /**
     * Sends a code to the e-mail, checks that the started intent carries it as EMAIL, then builds
     * the code screen from that intent, since Robolectric does not start it by itself.
     */
    private fun sendCode(email: String): AuthCodeActivity {
        val auth = open(AuthActivity::class.java)
        auth.findViewById<EditText>(R.id.edt_amount).setText(email)
        auth.findViewById<View>(R.id.btn_pay).performClick()
        val intent = nextScreen()
        assertEquals(email, intent.getStringExtra("EMAIL"))
        return open(AuthCodeActivity::class.java, intent)
    }

    /**
     * Places text on the clipboard and taps the subtitle, which reads the code from the clipboard.
     */
    private fun paste(screen: AuthCodeActivity, text: String) {
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("code", text))
        screen.findViewById<View>(R.id.tv_subtitle).performClick()
    }

    @Test
    fun emailEntryChecksThenPastedCodeOpensMain() {
        val auth = open(AuthActivity::class.java)
        // An empty field and a malformed address are each refused with their own toast, before any
        // request or screen start.
        auth.findViewById<View>(R.id.btn_pay).performClick()
        assertEquals(app.getString(R.string.toast_email_enter_notice), toast())
        auth.findViewById<EditText>(R.id.edt_amount).setText("user@mail")
        auth.findViewById<View>(R.id.btn_pay).performClick()
        assertEquals(app.getString(R.string.toast_email_valid_notice), toast())
        assertNull(shadowOf(app).nextStartedActivity)

        val screen = sendCode("paste@mail.io")
        // A code that is not all digits is refused locally, so the toast is present at once,
        // without waiting.
        paste(screen, "12ab")
        assertEquals(app.getString(R.string.error_invalid_code), toast())
        // The code the backend recorded for this address completes the login and stores the
        // address as the user.
        paste(screen, backend.api.lastEmailCode("paste@mail.io"))
        assertEquals(MainActivity::class.java.name, nextScreen().component!!.className)
        assertEquals("paste@mail.io", SecureSettings(app).user)
    }

    @Test
    fun typedCodeKeepsLeadingZeroAndShowsServerError() {
        val screen = sendCode("typed@mail.io")
        val boxes = listOf(R.id.item_val_data, R.id.item_val_login, R.id.item_val_email, R.id.item_val_balance,
            R.id.item_val_status, R.id.item_val_id)
        // Writes one digit per box, in box order. A full set of six submits the code.
        fun type(code: String) = code.forEachIndexed { i, digit ->
            screen.findViewById<View>(boxes[i]).findViewById<EditText>(R.id.edit_text).setText(digit.toString())
        }
        // The expected code begins with 0, so the login below succeeds only if that leading zero
        // is kept in what is sent.
        backend.api.setEmailCode("typed@mail.io", "012345")
        type("112345")
        waitUntil { toast() == app.getString(R.string.error_invalid_code) }
        assertNull(shadowOf(app).nextStartedActivity)
        // Typing again overwrites every box with the right code.
        type("012345")
        assertEquals(MainActivity::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun resendStartsCountdownButNotOnNetworkFailure() {
        val screen = sendCode("resend@mail.io")
        val resend = screen.findViewById<TextView>(R.id.tv_title)
        val notice = screen.findViewById<TextView>(R.id.tv_caption)

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api", "https://localhost:1/api/").commit()
        resend.performClick()
        waitUntil { toast() == app.getString(R.string.toast_connection_error_notice) }
        // After a network failure the resend link stays enabled and visible, and no countdown
        // starts.
        assertTrue(resend.isEnabled && resend.visibility == View.VISIBLE && !screen.isTimerRunning)

        // Within the backend's interval the code counts as sent already: the countdown starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("api").commit()
        resend.performClick()
        waitUntil { screen.isTimerRunning }
        assertEquals(View.GONE, resend.visibility)
        assertEquals(View.VISIBLE, notice.visibility)
        // Two minutes of looper clock is enough for the countdown to end and bring the resend link
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(View.VISIBLE, resend.visibility)
        assertFalse(screen.isTimerRunning)
    }

    @Test
    fun apiScreenShowsDeviceAndEndpointAndSavesCheckedEndpoint() {
        // The API_RESPONSE extra is shown as a toast when the screen opens.
        val screen = open(ApiActivity::class.java, Intent(app, ApiActivity::class.java).putExtra("API_RESPONSE", "No answer"))
        assertEquals("No answer", toast())
        assertEquals("HWID: $deviceId", screen.findViewById<TextView>(R.id.hwid_text).text.toString())
        assertEquals("API: api.backend.example", screen.findViewById<TextView>(R.id.api_text).text.toString())

        screen.findViewById<View>(R.id.save_button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_point).setText("localhost:1")
        dialog.findViewById<View>(R.id.btn_save).performClick()
        // A failed check shows the message area, keeps the dialog open and saves nothing.
        waitUntil { dialog.findViewById<View>(R.id.layout_message).visibility == View.VISIBLE }
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertNull(prefs.getString("api", null))

        // The same dialog is reused, and a successful check saves the full URL and closes it.
        dialog.findViewById<EditText>(R.id.et_point).setText(backend.host())
        dialog.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { !dialog.isShowing }
        assertEquals("https://${backend.host()}/api/", prefs.getString("api", null))

        screen.findViewById<View>(R.id.copy_button).performClick()
        assertEquals("https://t.me/example_support", nextScreen().dataString)
        screen.findViewById<View>(R.id.cancel_button).performClick()
        assertEquals("https://app-site.example", nextScreen().dataString)
        // The settings button restarts the app at StartActivity and finishes this screen.
        screen.findViewById<View>(R.id.settings_button).performClick()
        assertEquals(StartActivity::class.java.name, nextScreen().component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun updateCheckBelowMinimumOffersOnlyClosing() {
        // Version code 0 sits below any minimum, so the update check must show the dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 0
        val initial = open(InitialActivity::class.java)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.update_dialog_subtitle), dialog.findViewById<TextView>(R.id.text_message).text.toString())
        // The dialog cannot be cancelled, so its OK button, which finishes the screen, is the only
        // way out.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<View>(R.id.btn_okay).performClick()
        assertTrue(initial.isFinishing)
    }

    @Test
    fun mainScreenWithoutSessionLogsOutToStart() {
        open(MainActivity::class.java)
        waitUntil {
            // Drains every intent started so far and stops at StartActivity. If it is not there
            // yet, waitUntil runs the looper and searches again.
            generateSequence { shadowOf(app).nextStartedActivity }
                .any { it.component?.className == StartActivity::class.java.name }
        }
        assertNull(SecureSettings(app).token)
    }
}
