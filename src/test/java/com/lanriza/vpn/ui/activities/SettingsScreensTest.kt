/*
 * Drives the Settings tab fragment and SettingsActivity under Robolectric, with the local backend
 * from WithBackend started for each test. Helpers build the tab's host activity, or
 * SettingsActivity with the GENERAL_ENTER extra, where true shows the connection page and false
 * the app page. Tests then click rows, switches and dialog buttons and read the results back from
 * SecureSettings, default SharedPreferences and MMKV settings storage. Screens are rebuilt after
 * changes to prove that stored values are loaded into the views again. Network answers are awaited
 * with waitUntil, which runs the main looper in 300 ms steps.
 */
package com.lanriza.vpn.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceManager
import app.json.DataSerializer
import app.ui2.SettingsFragment
import app.vpn.api.VpnProtocol
import app.vpn.storage.MmkvManager
import com.lanriza.vpn.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import testing.WithBackend

/** The Settings tab and the Kotlin settings screen (app page and connection page). */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest : WithBackend() {
    /**
     * Takes the oldest intent from the shadow's started-activity queue, so two calls in a row see
     * two different starts.
     */
    private fun nextScreen(from: Activity): Intent = shadowOf(from).nextStartedActivity

    /**
     * The tab fragment may not be attached yet when setup() returns, so this polls until the first
     * fragment exists and has built its view.
     */
    private fun openTab(): SettingsFragment {
        val host = Robolectric.buildActivity(MainSettingsActivity::class.java).setup().get()
        var tab: SettingsFragment? = null
        // The cast to a nullable type gives null while there are no fragments yet. The loop ends
        // only once a view exists, so the !! below cannot meet null.
        waitUntil { tab = host.supportFragmentManager.fragments.firstOrNull() as SettingsFragment?; tab?.view != null }
        return tab!!
    }

    /**
     * The idle() call lets work posted during creation run before a test reads the views.
     */
    private fun openSettings(connection: Boolean) = Robolectric.buildActivity(SettingsActivity::class.java,
        Intent(app, SettingsActivity::class.java).putExtra("GENERAL_ENTER", connection)).setup().get().also { idle() }

    /**
     * Always reads the newest dialog, so a dialog opened again is looked up afresh rather than
     * through a stale reference.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /**
     * The spinner's selection listener is delivered through the main looper, so idle() lets it
     * fire and store the choice before the test asserts.
     */
    private fun select(spinner: Spinner, position: Int) {
        spinner.setSelection(position)
        idle()
    }

    @Test
    fun guestAddsAnEmailOnTheAccountRow() {
        val tab = openTab()
        assertEquals(app.getString(R.string.email_empty), tab.binding.textUserEmail.text.toString())
        tab.binding.layoutUserInfo.performClick()
        dialogView(R.id.btn_enter_email).performClick()
        // Saving with an empty field stores no user.
        assertNull(session.user)

        tab.binding.layoutUserInfo.performClick()
        (dialogView(R.id.et_email) as EditText).setText("me@example.com")
        dialogView(R.id.btn_enter_email).performClick()
        assertEquals("me@example.com", session.user)
        assertEquals("me@example.com", tab.binding.textUserEmail.text.toString())
        // The initial shown is the first character of the stored address.
        assertEquals("m", tab.binding.textUserEmailFirst.text.toString())
        // The placeholder image is hidden once an initial can be shown.
        assertEquals(View.GONE, tab.binding.imgUserEmail.visibility)
    }

    @Test
    fun premiumBlockFollowsTheSubscriptionAndConnectivity() {
        signIn()
        // Free plan, online: the offer, and a signed-in row that starts the app again
        session.setUser("me@example.com")
        var tab = openTab()
        assertEquals(View.GONE, tab.binding.layoutPremium.visibility)
        assertEquals(View.VISIBLE, tab.binding.btnGetPremium.visibility)
        tab.binding.layoutUserInfo.performClick()
        // For a signed-in user, tapping the account row restarts the app at StartActivity.
        assertEquals(StartActivity::class.java.name, nextScreen(tab.requireActivity()).component!!.className)
        tab.binding.btnGetPremium.performClick()
        assertEquals(SubscriptionActivity::class.java.name, nextScreen(tab.requireActivity()).component!!.className)

        // Offline: no offer, the premium block keeps its space, and the row is inert
        goOffline()
        tab = openTab()
        // INVISIBLE, unlike GONE, keeps the block's layout space.
        assertEquals(View.INVISIBLE, tab.binding.layoutPremium.visibility)
        assertEquals(View.GONE, tab.binding.btnGetPremium.visibility)
        assertFalse(tab.binding.layoutUserInfo.isClickable)

        val paid = Subscription().apply { type = "paid"; expired = "2099-03-05T10:00:00" }
        // The subscription is written as JSON under "data" in the session preferences, which the
        // next tab reads. A paid plan shows the premium block even offline.
        session.sharedPreferences.edit().putString("data", DataSerializer.toJson(paid)).commit()
        tab = openTab()
        assertEquals(View.VISIBLE, tab.binding.layoutPremium.visibility)
        assertEquals(View.GONE, tab.binding.btnGetPremium.visibility)
        // Only the year is checked, so the test holds whatever day and month order the label uses.
        assertTrue(tab.binding.textUserSubExpired.text.toString().endsWith("2099"))
    }

    @Test
    fun tabRowsOpenTheirScreens() {
        val tab = openTab()
        val rows = listOf(tab.binding.btnSettingsApp, tab.binding.btnSettingsConnection, tab.binding.btnSettingsDirect,
            tab.binding.btnCheckLeak, tab.binding.btnPolicy)
        // Rows are clicked in list order and each start is taken at once, so opened[i] belongs to
        // rows[i].
        val opened = rows.map { it.performClick(); nextScreen(tab.requireActivity()) }
        assertEquals(listOf(SettingsActivity::class, SettingsActivity::class, RoutingDirectActivity::class,
            CheckLeakActivity::class, PolicyActivity::class).map { it.java.name }, opened.map { it.component!!.className })
        // The app and connection rows both open SettingsActivity, and only this extra tells them
        // apart. The policy row also passes true.
        assertFalse(opened[0].getBooleanExtra("GENERAL_ENTER", false))
        assertTrue(opened[1].getBooleanExtra("GENERAL_ENTER", false))
        assertTrue(opened[4].getBooleanExtra("GENERAL_ENTER", false))

        // The URL is written after the tab opened, so the support row must read it when tapped.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_support_url", "https://t.me/help").commit()
        tab.binding.btnLinkSupport.performClick()
        assertEquals("https://t.me/help", nextScreen(tab.requireActivity()).dataString)
    }

    @Test
    fun appPageShowsAndKeepsItsSettings() {
        var screen = openSettings(false)
        // The shown id is the ANDROID_ID that WithBackend sets before each test.
        assertEquals(deviceId, screen.findViewById<TextView>(R.id.text_device_id).text.toString())
        assertEquals("4.16.84", screen.findViewById<TextView>(R.id.text_version).text.toString())
        // With no endpoint saved, the default label is shown.
        assertEquals(app.getString(R.string.settings_point_default), screen.findViewById<TextView>(R.id.text_point).text.toString())

        // The protocols offered: Auto and VLESS Reality.
        assertEquals(2, screen.findViewById<Spinner>(R.id.spinner_protocol).adapter.count)
        // Spinner positions follow VpnProtocol ordinals, and choosing Reality stores "VLESS" as
        // the session protocol.
        select(screen.findViewById(R.id.spinner_protocol), VpnProtocol.Reality.ordinal)
        assertEquals("VLESS", session.protocol)
        screen.findViewById<SwitchCompat>(R.id.switch_green_button).performClick()
        assertTrue(MmkvManager.settingsStorage().decodeBool("pref_green_connection_button", false))

        // A fresh screen must restore both the protocol and the switch from storage.
        screen = openSettings(false)
        assertEquals(VpnProtocol.Reality.ordinal, screen.findViewById<Spinner>(R.id.spinner_protocol).selectedItemPosition)
        assertTrue(screen.findViewById<SwitchCompat>(R.id.switch_green_button).isChecked)

        // Language: English, then the app restarts into it
        select(screen.findViewById(R.id.spinner_language), 1)
        assertEquals("en", session.language)
        assertEquals(MainActivity::class.java.name, nextScreen(screen).component!!.className)
        assertTrue(screen.isFinishing)
        // A new screen starts at position 1, which proves the language was stored and not only
        // applied.
        assertEquals(1, openSettings(false).findViewById<Spinner>(R.id.spinner_language).selectedItemPosition)
    }

    @Test
    fun apiEndpointIsSavedAfterTheHealthCheck() {
        val screen = openSettings(false)
        // Opens the endpoint dialog, types the host and saves. Each call looks up the newest
        // dialog.
        fun enter(host: String) {
            screen.findViewById<View>(R.id.layout_point).performClick()
            (dialogView(R.id.et_point) as EditText).setText(host)
            dialogView(R.id.btn_save).performClick()
        }
        // No server there: nothing is saved
        enter("localhost:1")
        // The test treats Save becoming enabled again as the sign that the failed check has
        // finished.
        waitUntil { dialogView(R.id.btn_save).isEnabled }
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("api", null))
        assertFalse(screen.isFinishing)

        enter(backend.host())
        waitUntil { screen.isFinishing }
        // The bare host from host(), "localhost:port", is saved as a full https URL ending in
        // /api/, while the label shows the bare host.
        assertEquals("https://${backend.host()}/api/", PreferenceManager.getDefaultSharedPreferences(app).getString("api", null))
        assertEquals(backend.host(), screen.findViewById<TextView>(R.id.text_point).text.toString())
        assertEquals(StartActivity::class.java.name, nextScreen(screen).component!!.className)
    }

    @Test
    fun accountButtonsSignThisDeviceOut() {
        // Deactivate all devices, then delete the account (after its 15-second wait), then log out
        for (button in listOf(R.id.btn_deactivate, R.id.btn_delete, R.id.btn_logout)) {
            // Each pass signs in afresh and keeps the old token, so every button is tested against
            // a live session.
            signIn()
            val token = session.token
            val screen = openSettings(false)
            screen.findViewById<View>(button).performClick()
            if (button != R.id.btn_logout) {
                // Deactivate and delete each show a confirmation. Advancing the clock 16 s clears
                // the 15 s wait with a second to spare before Yes is tapped.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
                dialogView(R.id.btn_yes).performClick()
            }
            waitUntil { screen.isFinishing }
            assertEquals(StartActivity::class.java.name, nextScreen(screen).component!!.className)
            // Either a cleared token or a different one counts as signed out.
            assertTrue(session.token == null || session.token != token)
        }
        // Not signed in: the server refuses and the message is shown
        val screen = openSettings(false)
        screen.findViewById<View>(R.id.btn_deactivate).performClick()
        dialogView(R.id.btn_yes).performClick()
        waitUntil { ShadowToast.getLatestToast() != null }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun connectionPageKeepsItsSettingsAndOpensItsScreens() {
        var screen = openSettings(true)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.con_settings_view).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.app_settings_view).visibility)
        // Selecting 2 and then 0 makes 0 a real change, so the listener stores it. Selecting the
        // current position again would not fire the listener.
        select(screen.findViewById(R.id.spinner_routing), 2)
        select(screen.findViewById(R.id.spinner_routing), 0)
        screen.findViewById<SwitchCompat>(R.id.switch_fragment_settings).performClick()
        // Both switches start checked, so a single click turns each one off, as the assertions on
        // the next screen show.
        screen.findViewById<SwitchCompat>(R.id.switch_mux_settings).performClick()

        screen = openSettings(true)
        assertEquals(0, screen.findViewById<Spinner>(R.id.spinner_routing).selectedItemPosition)
        // The routing mode is stored in MMKV as the position's string, "0".
        assertEquals("0", MmkvManager.settingsStorage().decodeString("pref_routing_mode", null))
        assertFalse(screen.findViewById<SwitchCompat>(R.id.switch_fragment_settings).isChecked)
        assertFalse(screen.findViewById<SwitchCompat>(R.id.switch_mux_settings).isChecked)
        select(screen.findViewById(R.id.spinner_routing), 2)
        // The choice is checked on a third, new screen, while `screen` stays the second one, whose
        // buttons are used below.
        assertEquals(2, openSettings(true).findViewById<Spinner>(R.id.spinner_routing).selectedItemPosition)

        screen.findViewById<View>(R.id.btn_app_proxy).performClick()
        assertEquals(PerAppProxyActivity::class.java.name, nextScreen(screen).component!!.className)
        screen.findViewById<View>(R.id.btn_rules).performClick()
        assertEquals(RoutingSettingsActivity::class.java.name, nextScreen(screen).component!!.className)
    }
}
