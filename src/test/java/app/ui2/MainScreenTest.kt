package app.ui2

import android.app.Activity
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.json.DataSerializer
import app.model.RoutingItem
import app.binding.ViewBindingCallback
import app.ui.ServerHolder
import app.vpn.ShadowVpnBuilder
import app.vpn.api.ApiClient
import app.vpn.storage.MmkvManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanriza.vpn.R
import com.lanriza.vpn.models.Location
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.MainLocationsActivity
import com.lanriza.vpn.ui.activities.MainSettingsActivity
import com.lanriza.vpn.ui.activities.SubscriptionActivity
import com.lanriza.vpn.v2ray.service.V2RayVpnService
import model.Subscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import kotlin.reflect.KClass
import testing.WithBackend

/** Main screen, its tabs and pages, connect and disconnect, and the server list, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class MainScreenTest : WithBackend(500) {
    @Before
    fun setUp() {
        // These statics outlive each test's activity; clearing them makes every test fetch plans
        // and servers again.
        MainActivity.savedItems = null
        MainActivity.savedEntries = null
        // The VPN permission is given, unless a test asks for it.
        ShadowVpnService.setPrepareResult(null)
    }

    /** A SIM from a country where Premium is sold. */
    private fun offerPremium() = shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("ru")

    /**
     * commit, not apply, so the next request already sees the endpoint; null removes the key.
     */
    private fun setApi(url: String?) = PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api", url).commit()

    /**
     * setup runs create through resume, and idling afterwards lets queued main-thread work finish
     * before the test checks anything.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get().also { idle() }

    /**
     * Pages are found by the tag "f" plus their index, as the pager adapter names them.
     */
    private fun Activity.page(index: Int) = (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentByTag("f$index")

    private fun MainActivity.page(): Fragment? = page(pagerAdapter!!.currentTab)

    private fun connection(main: MainActivity) = main.page() as ConnectionFragment

    /**
     * Taking the next started activity removes it, so two calls see two separate starts.
     */
    private fun nextScreen(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    private fun View.shown() = visibility == View.VISIBLE

    @Test
    fun phoneTabsShowTheirPagesAndBackReturnsHome() {
        signIn()
        val main = open(MainActivity::class.java)
        // The stored free plan has no end date, so it counts as lapsed: the plans are fetched for the Diamond tab.
        waitUntil { MainActivity.savedEntries != null }
        assertEquals(listOf("p30", "p90", "p180", "p365"), MainActivity.savedEntries!!.map { it.id })
        val nav = main.binding.bottomNavigation!!
        // The Diamond tab shows while online; the end of this test checks that it hides offline.
        assertTrue(nav.menu.findItem(R.id.action_four).isVisible)
        assertTrue(main.page() is ConnectionFragment)
        val tabs = listOf<Pair<Int, KClass<*>>>(R.id.action_two to LocationsFragment::class,
            R.id.action_three to SettingsFragment::class, R.id.action_four to SubscriptionFragment::class)
        for ((item, page) in tabs) {
            // Idling lets the fragment transaction finish before the page is checked.
            nav.selectedItemId = item
            idle()
            assertTrue(page.isInstance(main.page()))
        }

        // The way the traffic-ended dialog opens the Diamond tab.
        nav.selectedItemId = R.id.action_one
        main.selectDiamondTab()
        idle()
        assertEquals(R.id.action_four, nav.selectedItemId)
        assertTrue(main.page() is SubscriptionFragment)

        // Back from another tab returns to home without closing; only back from home finishes the
        // activity.
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.action_one, nav.selectedItemId)
        assertTrue(main.page() is ConnectionFragment)
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)

        // The Diamond tab is read on a fresh activity, so it is hidden from the start when
        // offline.
        goOffline()
        assertFalse(open(MainActivity::class.java).binding.bottomNavigation!!.menu.findItem(R.id.action_four).isVisible)
    }

    @Test
    @Config(qualifiers = "sw720dp")
    fun tabletButtonsOpenScreensAndBackAsksBeforeClosing() {
        signIn()
        val main = open(MainActivity::class.java)
        assertTrue(main.page(0) is ConnectionFragment)

        // With sw720dp the buttons start separate screens instead of switching tabs.
        main.binding.navButton!!.performClick()
        assertEquals(MainSettingsActivity::class.java.name, nextScreen(main))
        main.binding.diamondButton!!.performClick()
        assertEquals(SubscriptionActivity::class.java.name, nextScreen(main))

        // On tablets back asks first; only the dialog's yes button finishes the activity.
        main.onBackPressedDispatcher.onBackPressed()
        assertFalse(main.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun locationsAndSettingsScreensShowOnePageAndCloseByBack() {
        signIn()
        val main = open(MainActivity::class.java)
        connection(main).binding.layoutServerInfo.performClick()
        assertEquals(MainLocationsActivity::class.java.name, nextScreen(main))

        val screens = listOf(MainLocationsActivity::class.java to LocationsFragment::class,
            MainSettingsActivity::class.java to SettingsFragment::class)
        // Both screens hold a single page at index 0, the same fragment the phone tab uses.
        for ((type, page) in screens) {
            val screen = open(type)
            assertTrue(page.isInstance(screen.page(0)))
            screen.findViewById<View>(R.id.btn_back).performClick()
            assertTrue(screen.isFinishing)
        }
    }

    /** Taps the off switch and lets the system grant or refuse the VPN permission. */
    private fun tapConnect(main: MainActivity, grant: Boolean) {
        // A non-null prepare intent makes the app ask for the permission, and the test answers
        // that request itself.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        connection(main).binding.btnSwitchOff.performClick()
        // Taken from the start queue, so the result goes back to the request this tap made.
        val asked = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(asked.intent, if (grant) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    /** Waits for the VPN service the app starts, and runs it as the system would. */
    private fun runStartedService(): V2RayVpnService {
        var started: Intent? = null
        // Polled, since the app starts the service only after its async calls; reading it also
        // removes it.
        waitUntil { started = shadowOf(app).nextStartedService; started != null }
        assertEquals(V2RayVpnService::class.java.name, started!!.component!!.className)
        // Robolectric runs no started service by itself, so the test builds it and delivers the
        // start command.
        return Robolectric.buildService(V2RayVpnService::class.java, started).create().startCommand(0, 1).get().also { idle() }
    }

    private fun assertDisconnected(page: ConnectionFragment) {
        assertTrue(page.binding.btnSwitchOff.shown())
        assertFalse(page.binding.pbConnection.shown())
        // The stored connection flag must drop too, not just the switches.
        assertFalse(session.connectionStatus)
    }

    @Test
    fun connectAfterPermissionStartsVpnAndDisconnectStopsIt() {
        signIn()
        val main = open(MainActivity::class.java)
        val page = connection(main)
        tapConnect(main, grant = true)

        // The spinner shows from the tap until the service has run.
        assertTrue(page.binding.pbConnection.shown())
        val service = runStartedService()
        // A started VPN service has to go to the foreground, so a notification must have been
        // posted.
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(page.binding.btnSwitchOn.shown())
        assertFalse(page.binding.btnSwitchOff.shown())
        assertFalse(page.binding.pbConnection.shown())
        assertTrue(session.connectionStatus)

        // Taken before disconnecting, so the wait below ends only once the sign-in after
        // disconnect has given a new token.
        val token = session.token
        page.binding.btnSwitchOn.performClick()
        idle()
        assertFalse(page.binding.btnSwitchOn.shown())
        assertDisconnected(page)

        // A paid plan's disconnect is over at once: the off switch replaces the on switch before the service reports back.
        waitUntil { session.token != token }
        // An expiry far ahead makes the stored plan count as paid for the rest of this test.
        session.preferences.edit().putString("data", DataSerializer.serialize(Subscription().apply { type = "paid"; expired = "2099-05-01T10:00:00" })).commit()
        // The permission is already held now, so no prompt appears.
        ShadowVpnService.setPrepareResult(null)
        page.binding.btnSwitchOff.performClick()
        runStartedService()
        assertTrue(page.binding.btnSwitchOn.shown())
        page.binding.btnSwitchOn.performClick()
        // Checked without idling: a paid plan's disconnect swaps the switches straight away.
        assertFalse(page.binding.btnSwitchOn.shown())
        assertTrue(page.binding.btnSwitchOff.shown())
    }

    @Test
    fun connectHandsTheCoreTheStoredConnectionSettings() {
        signIn()
        val settings = MmkvManager.settingsStorage()
        // Each setting made here has to show up in the core config checked below.
        settings.encode("pref_routing_mode", "1")
        settings.encode("pref_routing_rule_blocked", "domain:ads.example.com")
        MmkvManager.saveServices(listOf(RoutingItem("Discord", "Discord", listOf("geosite:discord"), enabled = true)))
        settings.encode("pref_mux_enabled", true)
        settings.encode("pref_mux_concurency", 8)
        settings.encode("pref_fragment_packets", "tlshello")
        val page = connection(open(MainActivity::class.java))
        // This adds the social-media category to the direct rules.
        page.binding.switchDirectSocialMedia.performClick()

        /** Connects, and returns the config the core got once the service ran. */
        fun connect(): JsonObject {
            page.binding.btnSwitchOff.performClick()
            val service = runStartedService()
            assertTrue(page.binding.btnSwitchOn.shown())
            // The config text the core was started with, parsed so its parts can be checked.
            val config = JsonParser.parseString(service.core.config).asJsonObject
            val token = session.token
            page.binding.btnSwitchOn.performClick()
            // A free plan's disconnect signs in again by device id; the next connect goes out with that token.
            waitUntil { session.token.let { it != null && it != token } }
            return config
        }
        fun JsonObject.outbound(i: Int) = getAsJsonArray("outbounds")[i].asJsonObject
        // Gathers the domain and ip entries of every rule with this outbound tag, in rule order.
        fun JsonObject.rules(tag: String) = getAsJsonObject("routing").getAsJsonArray("rules").map { it.asJsonObject }
            .filter { it["outboundTag"].asString == tag }
            .flatMap { rule -> listOf("domain", "ip").flatMap { rule.getAsJsonArray(it)?.map { entry -> entry.asString }.orEmpty() } }

        var config = connect()
        // The order matters to the checks below: index 0 is the proxy and 3 the fragment outbound.
        assertEquals(listOf("proxy", "direct", "block", "fragment"), config.getAsJsonArray("outbounds").map { it.asJsonObject["tag"].asString })
        assertEquals(8, config.outbound(0).getAsJsonObject("mux")["concurrency"].asInt)
        // The proxy dials through the outbound tagged "fragment", so the fragment settings apply
        // to its traffic.
        assertEquals("fragment", config.outbound(0).getAsJsonObject("streamSettings").getAsJsonObject("sockopt")["dialerProxy"].asString)
        assertEquals("tlshello", config.outbound(3).getAsJsonObject("settings").getAsJsonObject("fragment")["packets"].asString)
        assertEquals(listOf("domain:ads.example.com"), config.rules("block"))
        // Direct entries in order: enabled services, then social media, then private addresses.
        val direct = listOf("geosite:discord", "geosite:category-social-media-!cn", "geoip:private")
        assertEquals(direct, config.rules("direct"))

        // Mode 2 adds the ru lists to the direct rules; turning mux off drops the proxy's mux
        // block.
        settings.encode("pref_routing_mode", "2")
        settings.encode("pref_mux_enabled", false)
        config = connect()
        assertNull(config.outbound(0)["mux"])
        assertEquals(direct + listOf("geosite:category-ru", "geoip:ru"), config.rules("direct"))
    }

    @Test
    fun refusedPermissionLeavesDisconnected() {
        signIn()
        val main = open(MainActivity::class.java)
        tapConnect(main, grant = false)
        idle()
        assertDisconnected(connection(main))
        // A refused permission must start no service at all.
        assertNull(shadowOf(app).nextStartedService)
    }

    /** Connects with the permission already given and returns the error dialog's message. */
    private fun connectError(page: ConnectionFragment): String {
        // The previous dialog is kept so the wait ends only when a new one shows.
        val before = ShadowDialog.getLatestDialog()
        page.binding.btnSwitchOff.performClick()
        waitUntil { ShadowDialog.getLatestDialog().let { it != null && it != before && it.isShowing } }
        assertDisconnected(page)
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_message).text.toString()
    }

    @Test
    fun connectErrorsShowTheirDialogs() {
        signIn()
        val main = open(MainActivity::class.java)
        val page = connection(main)

        // A paid location on a free plan is refused before any service starts.
        session.location = Location("nl_paid", "nl", isPaid = true)
        assertEquals(app.getString(R.string.error_access_denied), connectError(page))

        // Another device of the same account, signed in by its e-mail, already holds the free plan's one place.
        session.location = Location()
        val api = ApiClient.getApiService(app)
        val email = JsonObject().apply { addProperty("email", "owner@example.com") }
        // Setting an e-mail and confirming its code signs a second device into the same account.
        assertTrue(api.setEmail(session.token, email).execute().isSuccessful)
        backend.api.setEmailCode("owner@example.com", "123456")
        val other = ApiClient.toJsonObject(api.confirmAuth(email.apply { addProperty("code", "123456") }).execute().body()!!.response).getString("token")
        // The other device takes the plan's one place, so this device's connect error names the
        // 1-device limit.
        assertTrue(api.connect(other, JsonObject()).execute().isSuccessful)
        assertTrue(connectError(page).contains("1 device"))

        // Spends 1_000_000 of this token's traffic, enough that the next connect reports the
        // traffic as ended.
        backend.api.useTraffic(session.token, 1_000_000)
        assertEquals(app.getString(R.string.error_traffic_end), connectError(page))
        // The dialog's okay button opens the Diamond tab, and no service was started.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_okay).performClick()
        idle()
        assertTrue(main.page() is SubscriptionFragment)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun connectNetworkFailureShowsNotice() {
        signIn()
        val page = connection(open(MainActivity::class.java))
        // Port 1 on localhost refuses the connection: a network failure, not a server error.
        setApi("https://localhost:1/api/")
        page.binding.btnSwitchOff.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.toast_connection_error_notice), ShadowToast.getTextOfLatestToast())
        assertDisconnected(page)
    }

    @Test
    fun trafficPanelForFreeAndPremiumPlans() {
        // Set before sign-in and opening, so the screen already sees a country where Premium is
        // sold.
        offerPremium()
        signIn()
        val main = open(MainActivity::class.java)
        var page = connection(main)
        assertTrue(page.binding.layoutInfoTraffic.shown())
        assertFalse(page.binding.layoutInfoTrafficPremium.shown())
        // A new free plan starts full: 100% and 2048 MB left.
        assertEquals("100%", page.binding.textUserTraffic.text.toString())
        assertEquals("2048 MB", page.binding.textUserTrafficLeft.text.toString())
        page.binding.layoutInfoTraffic.performClick()
        assertEquals(SubscriptionActivity::class.java.name, nextScreen(main))

        // A paid plan as the server stores it; the live figure (2048 MB left) replaces the stored one.
        val paid = Subscription().apply { type = "paid"; expired = "2099-05-01T10:00:00"; trafficLeft = 1; trafficTotal = 4096 }
        // commit, so the reopened screen reads this plan at once.
        session.preferences.edit().putString("data", DataSerializer.serialize(paid)).commit()
        page = connection(open(MainActivity::class.java))
        assertTrue(page.binding.layoutInfoTrafficPremium.shown())
        assertFalse(page.binding.layoutInfoTraffic.shown())
        // The stored expiry is shown as day/month/year.
        assertEquals("01/05/2099", page.binding.textUserSubExpired.text.toString())
        // 2048 MB left of 4096 is 50%; the stored trafficLeft of 1 is not used.
        waitUntil { page.binding.textUserTraffic.text.toString() == "50%" }
    }

    private fun openLocations(): LocationsFragment {
        val page = open(MainLocationsActivity::class.java).page(0) as LocationsFragment
        // Loading ends with either a list adapter or the empty state shown.
        waitUntil { page.adapter != null || ((page.binding.extraOne as ViewBindingCallback).target as View).shown() }
        idle()
        return page
    }

    private fun LocationsFragment.ids() = adapter!!.locations.map { it.id }

    private fun LocationsFragment.row(position: Int): app.binding.ServerItemBinding {
        val list = binding.container as RecyclerView
        // A row off screen has no holder; scrolling and idling lay it out first.
        list.scrollToPosition(position)
        idle()
        return (list.findViewHolderForAdapterPosition(position) as ServerHolder).itemServerBinding
    }

    @Test
    fun freeServersLoadWithTheirWorkloadAndCanBeChosen() {
        signIn()
        val page = openLocations()
        assertTrue(page.binding.container.shown())
        // Without offerPremium only the free servers are listed, with no section rows.
        assertEquals(listOf("de_free", "us_free"), page.ids())
        val us = page.row(1)
        assertEquals("United States", us.textServerName.text.toString())
        assertEquals("100%", us.textWorkload.text.toString())
        // The list entries carry no ping, which shows as the fixed 20 ms.
        assertEquals("20 ms", us.textPing.text.toString())
        assertFalse(us.radioBtn.isChecked)

        us.layoutRoot.performClick()
        idle()
        assertEquals("us_free", session.location.id)
        assertTrue(page.row(1).radioBtn.isChecked)
    }

    @Test
    fun premiumServersAreLockedAndSearchFiltersACopy() {
        offerPremium()
        signIn()
        val page = openLocations()
        // The SYSTEM_ITEM entries are section rows mixed in with the servers, eight entries in
        // all.
        val all = listOf("SYSTEM_ITEM", "de_free", "us_free", "SYSTEM_ITEM", "SYSTEM_ITEM", "de_paid", "nl_paid", "us_paid")
        assertEquals(all, page.ids())
        val nl = page.row(6)
        assertTrue(nl.imageLock.shown())
        assertFalse(nl.radioBtn.shown())
        nl.layoutRoot.performClick()
        // Tapping a locked row changes nothing; the location stays the empty default.
        assertEquals("", session.location.id)

        val search = page.binding.titleText as EditText
        search.setText("Netherlands")
        // Search keeps the section rows and filters a copy; the saved list still holds all 8.
        assertEquals(listOf("SYSTEM_ITEM", "SYSTEM_ITEM", "SYSTEM_ITEM", "nl_paid"), page.ids())
        assertEquals(8, MainActivity.savedItems!!.size)
        // Clearing the search brings back the full list.
        search.setText("")
        assertEquals(all, page.ids())
    }

    @Test
    fun failedLoadShowsEmptyStateAndReloadFetches() {
        signIn()
        // Set before opening, so the first load fails and the empty state shows.
        setApi("https://localhost:1/api/")
        val page = openLocations()
        val empty = page.binding.extraOne as ViewBindingCallback
        assertTrue((empty.target as View).shown())
        assertFalse(page.binding.container.shown())

        setApi(null)
        (empty.extra as View).performClick()
        waitUntil { page.binding.container.shown() }
        assertEquals(listOf("de_free", "us_free"), page.ids())
        assertFalse((empty.target as View).shown())
    }
}
