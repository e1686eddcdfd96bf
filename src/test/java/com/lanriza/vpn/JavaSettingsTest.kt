/*
 * Exercises SettingsActivity's rows: language, theme, endpoint, protocol, routing mode, account
 * deactivation, the routing buttons and the close button. The GENERAL_ENTER extra picks the page,
 * false for the general rows and true for the connection rows. Most changes make the screen finish
 * and start itself again over MainActivity. The helpers therefore pick a list entry, confirm the
 * restart and build the restarted intent, and each new value is checked on that new screen.
 */
package com.lanriza.vpn

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.PerAppProxyActivity
import com.lanriza.vpn.ui.activities.RoutingSettingsActivity
import com.lanriza.vpn.ui.activities.StartActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.WithBackend

/** The Java settings screen from another version, started by an explicit intent. */
@RunWith(RobolectricTestRunner::class)
class JavaSettingsTest : WithBackend() {
    /**
     * Opening from an intent lets the restarted screen be built from the exact intent the old one
     * started.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get().also { idle() }

    private fun open(connection: Boolean) = open(Intent(app, SettingsActivity::class.java).putExtra("GENERAL_ENTER", connection))

    private fun SettingsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Asserts the screen restarted itself over MainActivity, and opens the restarted screen. */
    private fun reopened(old: SettingsActivity): SettingsActivity {
        assertTrue(old.isFinishing)
        // The first queued intent is the restarted settings screen and the next is MainActivity.
        // They must be read in this order, since each read removes an intent from the queue.
        val again = shadowOf(old).nextStartedActivity
        assertEquals(MainActivity::class.java.name, shadowOf(old).nextStartedActivity.component!!.className)
        return open(again)
    }

    /** Taps a row and picks an entry of the list it offers. */
    private fun pick(screen: SettingsActivity, row: Int, position: Int): SettingsActivity {
        screen.findViewById<View>(row).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, position, 0)
        // Runs the work the pick posts before the restart is checked.
        idle()
        return reopened(screen)
    }

    @Test
    fun languageRowShowsAndChangesTheLanguage() {
        val screen = open(false)
        // A fresh session shows English here and Dark for the theme.
        assertEquals("English", screen.text(R.id.text_language))
        // Position 1 of the language list is Russian, which is stored as the code ru.
        assertEquals("Russian", pick(screen, R.id.language_layout, 1).text(R.id.text_language))
        assertEquals("ru", session.language)
    }

    @Test
    fun themeRowShowsAndChangesTheNightMode() {
        val screen = open(false)
        assertEquals("Dark", screen.text(R.id.text_theme))
        // Position 0 of the theme list is Light, which is stored under "theme" as
        // AppCompatDelegate's MODE_NIGHT_NO.
        assertEquals("Light", pick(screen, R.id.theme_layout, 0).text(R.id.text_theme))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, session.preferences.getInt("theme", -1))
    }

    @Test
    fun endpointRowIsCheckedWithTheServerAndSaved() {
        val screen = open(false)
        // With no saved endpoint the row shows the default label.
        assertEquals(app.getString(R.string.settings_point_default), screen.text(R.id.text_point))
        screen.findViewById<View>(R.id.point_layout).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.et_point).setText(backend.host())
        sheet.findViewById<View>(R.id.btn_save).performClick()
        // Saving waits for the server to answer, so the test waits for the finish instead of
        // checking it at once.
        waitUntil { screen.isFinishing }
        assertEquals("https://${backend.host()}/api/", PreferenceManager.getDefaultSharedPreferences(app).getString("api", null))
        assertEquals(backend.host(), reopened(screen).text(R.id.text_point))
    }

    @Test
    fun protocolRowShowsAndChangesTheProtocol() {
        val screen = open(true)
        assertEquals(app.getString(R.string.settings_protocol_auto), screen.text(R.id.text_connection))
        // Position 1 of the protocol list is Reality, which is stored as VLESS; choosing it shows
        // both routing rows.
        val reality = pick(screen, R.id.connection_layout, 1)
        assertEquals("VLESS", session.protocol)
        assertEquals("Reality", reality.text(R.id.text_connection))
        assertEquals(View.VISIBLE, reality.findViewById<View>(R.id.layout_routing).visibility)
        assertEquals(View.VISIBLE, reality.findViewById<View>(R.id.layout_routing_mode).visibility)
    }

    @Test
    fun routingModeRowStoresTheIndexAndShowsItsLabel() {
        val modes = app.resources.getStringArray(R.array.routing_mode)
        val screen = open(true)
        assertEquals(modes[0], screen.text(R.id.text_routing))
        assertEquals(modes[2], pick(screen, R.id.routing_layout, 2).text(R.id.text_routing))
        // The routing mode index is kept as a string in the multi-process SETTING MMKV store, not
        // in preferences.
        assertEquals("2", MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE).decodeString("pref_routing_mode", ""))
    }

    @Test
    fun deactivateShowsForAccountsAndSignsEveryDeviceOut() {
        // With no account the deactivate button is hidden.
        assertEquals(View.GONE, open(false).findViewById<View>(R.id.btn_deactivate).visibility)
        signIn(false)
        // An e-mail in the session makes the page show it along with the deactivate button.
        session.user = "me@example.com"

        val screen = open(false)
        assertEquals("me@example.com", screen.text(R.id.text_user_email))
        screen.findViewById<View>(R.id.btn_deactivate).performClick()
        // Deactivation asks for confirmation before it signs out.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(StartActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertNull(session.user)
    }

    @Test
    fun routingButtonsOpenTheirScreens() {
        // Both routing buttons are on the connection page, so it opens with true.
        val screen = open(true)
        screen.findViewById<View>(R.id.btn_app_proxy).performClick()
        assertEquals(PerAppProxyActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        screen.findViewById<View>(R.id.btn_rules).performClick()
        assertEquals(RoutingSettingsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun closeButtonFinishesEitherPage() {
        // Both pages close through the same back button.
        for (connection in listOf(false, true)) {
            val screen: Activity = open(connection)
            screen.findViewById<View>(R.id.btn_back).performClick()
            assertTrue(screen.isFinishing)
        }
    }
}
