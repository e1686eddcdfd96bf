/*
 * Robolectric tests of starting and stopping the VPN, from imported links through to the running
 * services. ShadowVpnBuilder replaces the system builder: establish hands back a descriptor on a
 * temporary file, or null when the static refuse flag is set, which setUp clears. The tests import
 * links through ConfigStore, ShadowsocksImporter or VpnHelpers, then run the service the app asked
 * to start. They check the broadcast actions, the foreground notification and whether the service
 * stopped itself. The remaining tests read the server that MmkvManager stored and the core JSON
 * that ConfigStore builds from it.
 */
package app.vpn

import android.app.Application
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import app.model.RoutingItem
import app.vpn.api.SecureSettings
import app.vpn.storage.ConfigStore
import app.vpn.storage.MmkvManager
import app.vpn.util.ShadowsocksImporter
import app.vpn.util.VpnHelpers
import com.lanriza.vpn.v2ray.service.V2RayVpnService
import com.lanriza.vpn.wireguard.WgVpnService
import com.google.gson.JsonParser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/** The system's VPN side: hands out a tunnel, or none when [refuse] is set (the app is not the prepared VPN). */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    /**
     * Opening a real temporary file read-write gives the service a usable descriptor without a
     * system tunnel.
     */
    @Implementation
    protected fun establish(): ParcelFileDescriptor? =
        if (refuse) null else ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)

    companion object {
        // A static flag, shared by every test in the run, which is why setUp resets it.
        var refuse = false
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class VpnServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ShadowVpnBuilder.refuse = false
    }

    /**
     * Lists the action of each broadcast the app has sent so far in this test.
     */
    private fun actions() = shadowOf(app).broadcastIntents.map { it.action }

    /** Runs the service the launcher asked for, as the system would. */
    private fun runStartedService(): V2RayVpnService {
        // Takes the intent the app queued and checks that it targets V2RayVpnService. It then
        // starts that service with the intent, using start flags 0 and start id 1.
        val intent = shadowOf(app).nextStartedService
        assertEquals(V2RayVpnService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(V2RayVpnService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun shadowsocksConnects() {
        val json = JSONObject().put("host", "ss.example.org").put("port", 8388)
            .put("password", "secret").put("method", "chacha20-ietf-poly1305")
        ShadowsocksImporter.importShadowsocks(app, "Netherlands", json)
        // Importing alone queues the service start, so the service that runs here is the one the
        // import requested.
        val service = runStartedService()

        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue("com.lanriza.vpn.CONNECTED" in actions())
    }

    @Test
    fun badLinkSendsErrorAndStartsNothing() {
        // Parsing fails before any start is queued, so only the ERROR broadcast is sent.
        VpnHelpers.startVpnFromConfig(app, "Germany", "vless://not-a-server")

        assertTrue("com.lanriza.vpn.ERROR" in actions())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun refusedTunnelSendsErrorAndStops() {
        // With refuse set, establish returns null. The service then broadcasts ERROR, never
        // CONNECTED, and stops itself.
        ShadowVpnBuilder.refuse = true
        VpnHelpers.startVpnFromConfig(app, "Germany", REALITY)
        val service = runStartedService()

        assertTrue("com.lanriza.vpn.ERROR" in actions())
        assertTrue("com.lanriza.vpn.CONNECTED" !in actions())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun linkRules() {
        // A Reality link needs security=reality and a public key; a link needs a host and a port.
        assertEquals(0, ConfigStore.importConfigs(REALITY.replace("security=reality", "security=tls")))
        // Removing ":443" leaves the host without a port.
        assertEquals(0, ConfigStore.importConfigs(REALITY.replace(":443", "")))
        // A trojan link that has both host and port is also refused.
        assertEquals(0, ConfigStore.importConfigs("trojan://pw@h.example.org:443"))

        // The name appended last wins over the link's own.
        assertEquals(1, ConfigStore.importConfigs("$REALITY#Own#Germany"))
        val reality = MmkvManager.loadServer()!!
        assertEquals("Germany", reality.remarks)
        // The public key is taken from the link's pbk parameter.
        assertEquals(PBK, reality.outboundBean!!.streamSettings.publicKey)

        // Shadowsocks credentials come base64url-encoded or plain.
        assertEquals(1, ConfigStore.importConfigs("ss://YWVzLTI1Ni1nY206cDRzcw@ss.example.org:8388#Netherlands"))
        assertEquals("p4ss", MmkvManager.loadServer()!!.outboundBean!!.settings!!.servers!![0].password)
        assertEquals(1, ConfigStore.importConfigs("ss://aes-256-gcm:p4ss@ss.example.org:8388"))
        assertEquals("aes-256-gcm", MmkvManager.loadServer()!!.outboundBean!!.settings!!.servers!![0].method)
        // This encoded form is refused, returning 0.
        assertEquals(0, ConfigStore.importConfigs("ss://YWVzLTI1Ni1nY20@ss.example.org:8388"))
    }

    @Test
    fun coreConfigRoutingModesAndRules() {
        ConfigStore.importConfigs(REALITY)
        val server = MmkvManager.loadServer()!!
        val settings = MmkvManager.settingsStorage()
        // The config is rebuilt on each call so that it reflects the settings changed between
        // assertions. rules() renders each rule as its outbound tag, then "domain" or "ip"
        // (whichever the rule has first), then that field's JSON.
        fun config() = JsonParser.parseString(ConfigStore.coreConfig(server)).asJsonObject
        fun rules() = config().getAsJsonObject("routing").getAsJsonArray("rules").map { it.asJsonObject }
            .map { rule -> rule["outboundTag"].asString + " " + listOf("domain", "ip").first { rule.has(it) }.let { "$it ${rule[it]}" } }

        // Mode 0 adds no rule; typed entries split into domains and addresses, blanks dropped; a disabled entry adds nothing.
        settings.encode("pref_routing_rule_agent", "domain:a.example, 10.0.0.0/8,,geoip:cn , 2001:db8::/32, full:cafe.de")
        MmkvManager.saveDomains(listOf(RoutingItem("*.com", "*.com", listOf("regexp:.*\\.com$"))))
        assertEquals(listOf("proxy domain [\"domain:a.example\",\"full:cafe.de\"]", "proxy ip [\"10.0.0.0/8\",\"geoip:cn\",\"2001:db8::/32\"]"), rules())
        settings.encode("pref_routing_mode", "1")
        // Mode "1" appends a direct rule for private addresses after the agent rules.
        assertEquals("direct ip [\"geoip:private\"]", rules().last())
        settings.encode("pref_routing_mode", "2")
        // Mode "2" ends with three direct rules: private addresses, then the category domain list,
        // then the country's addresses.
        assertEquals(listOf("direct ip [\"geoip:private\"]", "direct domain [\"geosite:category-ru\"]", "direct ip [\"geoip:ru\"]"), rules().takeLast(3))

        // Fragmentation off: no fragment outbound, and the proxy dials by itself.
        settings.encode("pref_fragment_enabled", false)
        // Outbound order is proxy, direct, block; index 0 below is therefore the proxy.
        assertEquals(listOf("proxy", "direct", "block"), config().getAsJsonArray("outbounds").map { it.asJsonObject["tag"].asString })
        assertNull(config().getAsJsonArray("outbounds")[0].asJsonObject.getAsJsonObject("streamSettings")["sockopt"])
    }

    @Test
    fun encodedConfigIsDecodedBeforeTheLocationIsAdded() {
        // NO_WRAP keeps the encoded link on one line. startVpnFromConfig decodes it, stores the
        // server under the given location, and queues the service.
        val encoded = android.util.Base64.encodeToString(REALITY.toByteArray(), android.util.Base64.NO_WRAP)
        VpnHelpers.startVpnFromConfig(app, "Germany", encoded)

        assertEquals("Germany", MmkvManager.loadServer()!!.remarks)
        assertNotNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun wireGuardStartsAndStopsThroughItsIntents() {
        // Kotlin's "\\n" puts a backslash and an n into the string, not a newline, so the service
        // is fed lines separated by that pair. The same key is used as both the private and the
        // peer's public key.
        val config = "[Interface]\\nPrivateKey = $WG_KEY\\nAddress = 10.8.0.2/32\\nDNS = 10.8.0.1\\n" +
            "[Peer]\\nPublicKey = $WG_KEY\\nEndpoint = wg.example.org:51820\\nAllowedIPs = 0.0.0.0/0"
        val start = Intent("KEY_VPN_START").putExtra("config", config).putExtra("location", "Germany")
        // The controller is kept so that the stop intent reaches the same service instance, using
        // start id 2.
        val controller = Robolectric.buildService(WgVpnService::class.java, start).create().startCommand(0, 1)

        assertTrue("com.lanriza.vpn.CONNECTED" in actions())
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        assertTrue(SecureSettings(app).connectionStatus)

        controller.withIntent(Intent("KEY_VPN_STOP")).startCommand(0, 2)
        assertTrue("com.lanriza.vpn.DISCONNECTED" in actions())
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        // Stopping broadcasts DISCONNECTED, stops the service and clears the stored connection
        // status.
        assertTrue(!SecureSettings(app).connectionStatus)
    }

    companion object {
        /**
         * Used both as REALITY's pbk parameter and as the expected public key after import.
         */
        const val PBK = "Q0FGRUJBQkVDQUZFQkFCRUNBRkVCQUJFQ0FGRUJBQkU"
        /**
         * The valid base link; the link-rule test derives its invalid variants from it with
         * replace.
         */
        const val REALITY = "vless://0b4c7f4e-7d1a-4e0a-9a3e-2f6c1b1d9e10@vpn.example.org:443" +
            "?security=reality&type=tcp&flow=xtls-rprx-vision&fp=chrome&sni=www.example.com&pbk=$PBK&sid=6ba85179"
        const val WG_KEY = "YWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWFhYWE="
    }
}
