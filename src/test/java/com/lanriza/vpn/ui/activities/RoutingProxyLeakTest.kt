/*
 * Covers the routing screens and the leak check against the test backend. RoutingSettingsActivity
 * saves one rule text per tab into MMKV settings. RoutingDirectActivity toggles the built-in
 * domain and service lists and merges stored lists with the defaults. PerAppProxyActivity lists
 * installed apps and keeps the chosen set and its two switches. CheckLeakActivity asks the backend
 * about an e-mail and shows the last result again. Each test reopens a screen after a change, so
 * the checked values come from storage rather than from the old views.
 */
package com.lanriza.vpn.ui.activities

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.model.RoutingItem
import app.ui2.RoutingSettingsFragment
import app.vpn.api.SecureSettings
import app.vpn.storage.MmkvManager
import backend.Backend
import com.google.android.material.tabs.TabLayout
import com.lanriza.vpn.R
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

/** Routing rules, direct lists, per-app proxy and the leak check. */
@RunWith(RobolectricTestRunner::class)
class RoutingProxyLeakTest : WithBackend() {
    /**
     * RecyclerView binds rows during layout, so the holder for a position can be missing at first;
     * waiting avoids a null holder.
     */
    private fun RecyclerView.row(position: Int): View {
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun routingRulesAreSavedInEachTab() {
        // Keys in tab order: tab 0 is proxy, 1 direct and 2 blocked.
        val keys = listOf("pref_routing_rule_agent", "pref_routing_rule_direct", "pref_routing_rule_blocked")
        for ((tab, key) in keys.withIndex()) {
            val screen = Robolectric.buildActivity(RoutingSettingsActivity::class.java).setup().get()
            val tabs = screen.findViewById<TabLayout>(R.id.tablayout)
            assertEquals(listOf("Proxy", "Direct", "Blocked"), (0..2).map { tabs.getTabAt(it)!!.text.toString() })
            // The page is set directly; ViewPager2's adapter tags each fragment with "f" and its
            // position, which the lookup below relies on.
            screen.findViewById<ViewPager2>(R.id.viewpager).currentItem = tab
            var page: RoutingSettingsFragment? = null
            waitUntil { page = screen.supportFragmentManager.findFragmentByTag("f$tab") as RoutingSettingsFragment?; page?.view != null }
            // Each tab gets its own text, for example domain:1.example on tab 1, so a value saved
            // under the wrong key would show.
            page!!.requireView().findViewById<EditText>(R.id.et_routing_content).setText("domain:$tab.example")
            page!!.requireView().findViewById<View>(R.id.btn_save).performClick()
            idle()
            // Saving closes the screen.
            assertTrue(screen.isFinishing)
            assertEquals("domain:$tab.example", MmkvManager.settingsStorage().decodeString(key, null))
        }
        // A fresh screen shows tab 0's saved text, read back from storage.
        val screen = Robolectric.buildActivity(RoutingSettingsActivity::class.java).setup().get()
        var page: RoutingSettingsFragment? = null
        waitUntil { page = screen.supportFragmentManager.findFragmentByTag("f0") as RoutingSettingsFragment?; page?.view != null }
        assertEquals("domain:0.example", page!!.requireView().findViewById<EditText>(R.id.et_routing_content).text.toString())
    }

    private fun openDirect() = Robolectric.buildActivity(RoutingDirectActivity::class.java).setup().get().also { idle() }

    @Test
    fun directDomainsAndServicesAreToggledAndKept() {
        var screen = openDirect()
        val domains = screen.findViewById<RecyclerView>(R.id.recycler_view_domains)
        val services = screen.findViewById<RecyclerView>(R.id.recycler_view_services)
        // There are 11 built-in domains and 21 services; the merged lists in the next test are
        // checked against these same counts.
        assertEquals(11, domains.adapter!!.itemCount)
        assertEquals(21, services.adapter!!.itemCount)
        for (list in listOf(domains, services)) {
            // Row 1 of each list is switched on, which is *.net among the domains and Avito among
            // the services.
            list.row(1).findViewById<SwitchCompat>(R.id.switch_item).apply { isPressed = true; performClick() }
        }
        assertEquals(listOf("*.net"), MmkvManager.loadDomains()!!.filter { it.enabled }.map { it.name })
        assertEquals(listOf("Avito"), MmkvManager.loadServices()!!.filter { it.enabled }.map { it.name })

        // After reopening, row 1 stays on and row 0 stays off, as read from storage.
        screen = openDirect()
        assertTrue(screen.findViewById<RecyclerView>(R.id.recycler_view_domains).row(1).findViewById<SwitchCompat>(R.id.switch_item).isChecked)
        assertFalse(screen.findViewById<RecyclerView>(R.id.recycler_view_domains).row(0).findViewById<SwitchCompat>(R.id.switch_item).isChecked)
    }

    @Test
    fun storedServicesFollowTheDefaults() {
        // A service no longer offered is dropped; one whose rules changed takes the new rules and keeps its switch
        MmkvManager.saveServices(listOf(RoutingItem("Gone", listOf("gone.example")),
            RoutingItem("Ozon", "Ozon", listOf("old.example"), enabled = true)))
        // A stored domain that is still offered keeps its enabled switch after the merge.
        MmkvManager.saveDomains(listOf(RoutingItem("*.com", "*.com", listOf("regexp:.*\\.com$"), enabled = true)))
        openDirect()
        // Read after opening, because the screen merges the stored lists with the defaults and
        // saves the result when it opens.
        val services = MmkvManager.loadServices()!!
        // The merged list has exactly the default count, so Gone adds nothing.
        assertEquals(21, services.size)
        assertNull(services.find { it.id == "Gone" })
        val ozon = services.single { it.id == "Ozon" }
        assertEquals(listOf("ozon.ru"), ozon.rules)
        assertTrue(ozon.enabled)
        assertEquals(11, MmkvManager.loadDomains()!!.size)
        assertTrue(MmkvManager.loadDomains()!!.single { it.id == "*.com" }.enabled)
    }

    @Test
    fun perAppProxyListsAppsAndKeepsTheSelection() {
        // Two packages are installed in the shadow package manager; notes is flagged as a system
        // app, so its name shows in red.
        for (pkg in listOf("org.example.notes", "org.example.maps")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg.substringAfterLast('.')
                    if (pkg.endsWith("notes")) flags = ApplicationInfo.FLAG_SYSTEM }
            })
        }
        fun open() = Robolectric.buildActivity(PerAppProxyActivity::class.java).setup()
        var controller = open()
        var screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.visibility == View.VISIBLE }
        // Position 0 is not an app row, so the names start at 1 and a name's index plus one is its
        // adapter position.
        val names = (1 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.package_name).text.toString() }
        assertTrue(names.containsAll(listOf("org.example.notes", "org.example.maps")))
        val maps = names.indexOf("org.example.maps") + 1
        // Tapping the row toggles its check box.
        list.row(maps).performClick()
        assertTrue(list.row(maps).findViewById<SwitchCompat>(R.id.check_box).isChecked)
        screen.findViewById<SwitchCompat>(R.id.switch_per_app_proxy).performClick()
        screen.findViewById<SwitchCompat>(R.id.switch_bypass_apps).performClick()
        // Pausing the screen writes the selection to the screen's MMKV store.
        controller.pause()
        assertEquals(setOf("org.example.maps"), screen.getMmkv().decodeStringSet("pref_per_app_proxy_set"))
        // A row that showed the system app in red shows another app's name in the list's own colour.
        val notes = list.findViewHolderForAdapterPosition(names.indexOf("org.example.notes") + 1)!!
        val notesName = notes.itemView.findViewById<TextView>(R.id.name)
        assertEquals(app.getColor(R.color.red), notesName.currentTextColor)
        // Rebinding the notes holder with maps' position shows that a reused row resets its colour
        // instead of keeping the red.
        screen.adapter!!.onBindViewHolder(notes, maps)
        assertEquals(list.row(maps).findViewById<TextView>(R.id.name).currentTextColor, notesName.currentTextColor)

        controller = open()
        screen = controller.get()
        val reopened = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { reopened.visibility == View.VISIBLE }
        // The selected app comes first, checked
        assertEquals("org.example.maps", reopened.row(1).findViewById<TextView>(R.id.package_name).text.toString())
        assertTrue(reopened.row(1).findViewById<SwitchCompat>(R.id.check_box).isChecked)
        // Both switches turned on before the pause are restored.
        assertTrue(screen.findViewById<SwitchCompat>(R.id.switch_per_app_proxy).isChecked)
        assertTrue(screen.findViewById<SwitchCompat>(R.id.switch_bypass_apps).isChecked)
    }

    private fun openLeakCheck() = Robolectric.buildActivity(CheckLeakActivity::class.java).setup().get().also { idle() }

    /** Runs a check for [email] and waits for its answer. */
    private fun check(screen: CheckLeakActivity, email: String) {
        screen.findViewById<EditText>(R.id.et_email).setText(email)
        screen.findViewById<View>(R.id.btn_check).performClick()
        // The spinner shows at once, and its hiding marks the answer, whether good or failed.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.progress_circular).visibility)
        waitUntil { screen.findViewById<View>(R.id.progress_circular).visibility == View.GONE }
    }

    private fun CheckLeakActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun leakCheckListsKnownLeaksAndShowsTheLastResultAgain() {
        // The stored user's e-mail fills the field when the screen opens.
        SecureSettings(app).setUser("leaked@example.com")
        var screen = openLeakCheck()
        assertEquals("leaked@example.com", screen.findViewById<EditText>(R.id.et_email).text.toString())
        check(screen, "leaked@example.com")
        assertTrue(screen.shown(R.id.layout_result))
        assertFalse(screen.shown(R.id.text_leak_notice_error))
        val fields = screen.findViewById<RecyclerView>(R.id.field_list)
        // The backend's answer for this e-mail lists four fields and two sources, with
        // forum.example first.
        assertEquals(listOf("address", "email", "password", "phone"),
            (0..3).map { fields.row(it).findViewById<TextView>(R.id.text_field).text.toString() })
        val sources = screen.findViewById<RecyclerView>(R.id.source_list)
        assertEquals("forum.example", sources.row(0).findViewById<TextView>(R.id.text_name).text.toString())
        assertEquals(app.getString(R.string.check_leak_report_from) + " 2019-03",
            sources.row(0).findViewById<TextView>(R.id.text_date).text.toString())

        // A new screen shows the saved result without checking again: both sources and the report
        // title.
        screen = openLeakCheck()
        assertTrue(screen.shown(R.id.layout_result))
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.source_list).adapter!!.itemCount)
        assertTrue(screen.findViewById<TextView>(R.id.text_leak_report_title).text.startsWith(app.getString(R.string.check_leak_report_title)))
    }

    @Test
    fun leakCheckReportsCleanRefusedAndFailedChecks() {
        val screen = openLeakCheck()
        // Unknown e-mail: clean; empty e-mail: refused by the service; service unreachable
        for (email in listOf("nobody@example.com", "", "leaked@example.com")) {
            // The last case stops the backend, so the request fails at the network.
            if (email.startsWith("leaked")) backend.stop()
            check(screen, email)
            assertTrue(screen.shown(R.id.text_leak_notice_error))
            assertFalse(screen.shown(R.id.layout_result))
        }
        // Reassigned with a running backend, since the shared field still points at the stopped
        // one.
        backend = Backend.startHere()
        // None of the three outcomes leaves a stored result.
        assertNull(SecureSettings(app).sharedPreferences.getString("leak_check_result", null))
    }
}
