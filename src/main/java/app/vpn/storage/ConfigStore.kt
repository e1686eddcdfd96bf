package app.vpn.storage

import android.net.Uri
import android.util.Base64

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lanriza.vpn.v2ray.models.Config
import com.lanriza.vpn.v2ray.models.EConfigType

/**
 * Turns a server's connection link into a stored config. Accepted:
 * vless://<id>@<host>:<port>?security=reality&pbk=<public key>[&sni=&fp=&sid=&spx=&flow=&type=]#<name>
 * ss://<base64url(method:password), or method:password>@<host>:<port>#<name>
 * The name is the text after the last '#', so a name appended to a link that has one wins.
 */
object ConfigStore {
    // An IPv4 or IPv6 address, with or without a prefix length.
    private val ADDRESS = Regex("([\\d.]+|[0-9a-fA-F]*:[0-9a-fA-F:.]*)(/\\d+)?")

    /** Stores the config of [link] and returns how many were stored: 1, or 0 for a link that doesn't parse. */
    fun importConfigs(link: String): Int {
        // Any exception while parsing, such as bad Base64, counts as a link that doesn't parse.
        val config = runCatching { parse(link.trim()) }.getOrNull() ?: return 0
        // Overwrites the server stored before; only one is kept.
        MmkvManager.saveServer(config)
        return 1
    }

    /**
     * The config the proxy core runs: the stored server as the "proxy" outbound beside "direct"
     * and "block", with the mux, fragmentation and routing rules of the settings store. Rules are
     * tried in order: blocked, proxied and direct entries the user typed, the direct lists, the
     * social networks switch, then the routing mode.
     */
    fun coreConfig(server: Config): String {
        val settings = MmkvManager.settingsStorage()
        // The outbound becomes a mutable tree so its tag, mux and sockopt can be added before it
        // is written out.
        val proxy = Gson().toJsonTree(server.outboundBean).asJsonObject
        proxy.addProperty("tag", "proxy")
        val outbounds = JsonArray()
        outbounds.add(proxy)
        outbounds.add(outbound("direct", "freedom"))
        outbounds.add(outbound("block", "blackhole"))
        // Both switches are on while unset, as the settings screen shows them.
        if (settings.decodeBool("pref_mux_enabled", true)) {
            proxy.add("mux", JsonObject().apply {
                addProperty("enabled", true)
                // Unset counts are sent as 0; the keys must match the settings screen's spelling
                // exactly.
                addProperty("concurrency", settings.decodeInt("pref_mux_concurency", 0))
                addProperty("xudpConcurrency", settings.decodeInt("pref_mux_xudp_concurency", 0))
                addProperty("xudpProxyUDP443", settings.decodeString("pref_mux_xudp_quic", ""))
            })
        }
        if (settings.decodeBool("pref_fragment_enabled", true)) {
            // The proxy dials through a freedom outbound that sends its packets in fragments.
            val fragment = JsonObject()
            for (name in listOf("packets", "length", "interval")) {
                // Stored strings are passed on unchanged; an unset one is sent as "".
                fragment.addProperty(name, settings.decodeString("pref_fragment_$name", ""))
            }
            outbounds.add(outbound("fragment", "freedom").apply { add("settings", JsonObject().apply { add("fragment", fragment) }) })
            // streamSettings must already be present on the outbound, or this throws.
            proxy.getAsJsonObject("streamSettings").add("sockopt", JsonObject().apply { addProperty("dialerProxy", "fragment") })
        }

        val rules = JsonArray()
        // Blank entries are dropped, so an empty setting ("".split(",") gives [""]) adds no rule.
        fun rule(tag: String, entries: List<String>) {
            // geoip: entries and addresses match by IP, the rest by domain.
            val (ip, domain) = entries.map { it.trim() }.filter { it.isNotEmpty() }
                .partition { it.startsWith("geoip:") || it.matches(ADDRESS) }
            // The domain rule goes before the IP rule, and an empty side adds no rule.
            for ((field, list) in listOf("domain" to domain, "ip" to ip)) {
                if (list.isEmpty()) continue
                rules.add(JsonObject().apply {
                    addProperty("type", "field")
                    add(field, JsonArray().apply { list.forEach { add(it) } })
                    addProperty("outboundTag", tag)
                })
            }
        }
        // The core uses the first rule that matches, so blocked entries win over proxied ones, and
        // both win over direct.
        for ((key, tag) in listOf("blocked" to "block", "agent" to "proxy", "direct" to "direct")) {
            rule(tag, settings.decodeString("pref_routing_rule_$key", "")!!.split(","))
        }
        for (item in MmkvManager.loadDomains().orEmpty() + MmkvManager.loadServices().orEmpty()) {
            // Only enabled items count; each uses its own outbound tag, "direct" unless set.
            if (item.enabled) rule(item.outboundTag, item.rules)
        }
        if (settings.decodeBool("pref_routing_direct_social_media", false)) {
            rule("direct", listOf("geosite:category-social-media-!cn"))
        }
        // An index into R.array.routing_mode: all through the VPN, bypass the local network, and
        // also bypass Russian sites.
        val mode = settings.decodeString("pref_routing_mode", "0")!!.toInt()
        // Modes add up: mode 2 also gets the private-network rule of mode 1.
        if (mode >= 1) rule("direct", listOf("geoip:private"))
        if (mode >= 2) rule("direct", listOf("geosite:category-ru", "geoip:ru"))

        return Gson().toJson(JsonObject().apply {
            addProperty("remarks", server.remarks)
            add("outbounds", outbounds)
            add("routing", JsonObject().apply {
                // When no domain rule matches, the domain is resolved and the IP rules are tried.
                addProperty("domainStrategy", "IPIfNonMatch")
                add("rules", rules)
            })
        })
    }

    private fun outbound(tag: String, protocol: String) = JsonObject().apply {
        addProperty("tag", tag)
        addProperty("protocol", protocol)
    }

    private fun parse(link: String): Config? {
        // The name is cut off before parsing so that characters in it can't disturb the URI.
        val uri = Uri.parse(link.substringBefore('#'))
        val host = uri.host
        // A link without a port has port -1, which fails the range check.
        if (host.isNullOrEmpty() || uri.port !in 1..65535 || uri.userInfo.isNullOrEmpty()) return null
        val config = when (uri.scheme) {
            "vless" -> {
                // Only Reality links are accepted, and Reality needs the public key.
                if (uri.getQueryParameter("security") != "reality" || uri.getQueryParameter("pbk").isNullOrEmpty()) return null
                Config.create(EConfigType.VLESS).apply {
                    server().id = uri.userInfo!!
                    server().flow = uri.getQueryParameter("flow").orEmpty()
                    outboundBean!!.streamSettings.apply {
                        // tcp when the link names no type.
                        network = uri.getQueryParameter("type") ?: "tcp"
                        security = "reality"
                        serverName = uri.getQueryParameter("sni").orEmpty()
                        fingerprint = uri.getQueryParameter("fp").orEmpty()
                        publicKey = uri.getQueryParameter("pbk")!!
                        shortId = uri.getQueryParameter("sid").orEmpty()
                        spiderX = uri.getQueryParameter("spx").orEmpty()
                    }
                }
            }
            "ss" -> {
                val userInfo = uri.userInfo!!
                // Base64 in either alphabet, URL-safe as the format asks or the standard one.
                val credentials = if (':' in userInfo) userInfo
                else String(Base64.decode(userInfo.replace('-', '+').replace('_', '/'), Base64.DEFAULT))
                // E.g. "aes-256-gcm:pw" gives method aes-256-gcm and password pw; the password may
                // itself contain ':'. Without a ':' both are empty and the link is refused.
                val method = credentials.substringBefore(':', "")
                val password = credentials.substringAfter(':', "")
                if (method.isEmpty() || password.isEmpty()) return null
                Config.create(EConfigType.SHADOWSOCKS).apply {
                    server().method = method
                    server().password = password
                }
            }
            else -> return null
        }
        // A link without '#' gets an empty name; escapes such as %20 are decoded.
        config.remarks = Uri.decode(link.substringAfterLast('#', ""))
        config.server().address = host
        config.server().port = uri.port
        return config
    }

    /**
     * The first server entry; the config made by create() must already hold one, or this throws.
     */
    private fun Config.server() = outboundBean!!.settings!!.servers!![0]
}
