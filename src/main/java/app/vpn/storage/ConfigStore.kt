package app.vpn.storage

import android.net.Uri
import android.util.Base64

import com.lanriza.vpn.v2ray.models.Config
import com.lanriza.vpn.v2ray.models.EConfigType

/**
 * Turns a server's connection link into a stored config. Accepted:
 * vless://<id>@<host>:<port>?security=reality&pbk=<public key>[&sni=&fp=&sid=&spx=&flow=&type=]#<name>
 * ss://<base64url(method:password), or method:password>@<host>:<port>#<name>
 * The name is the text after the last '#', so a name appended to a link that has one wins.
 */
object ConfigStore {
    /** Stores the config of [link] and returns how many were stored: 1, or 0 for a link that doesn't parse. */
    fun importConfigs(link: String): Int {
        val config = runCatching { parse(link.trim()) }.getOrNull() ?: return 0
        MmkvManager.saveServer(config)
        return 1
    }

    private fun parse(link: String): Config? {
        val uri = Uri.parse(link.substringBefore('#'))
        val host = uri.host
        if (host.isNullOrEmpty() || uri.port !in 1..65535 || uri.userInfo.isNullOrEmpty()) return null
        val config = when (uri.scheme) {
            "vless" -> {
                if (uri.getQueryParameter("security") != "reality" || uri.getQueryParameter("pbk").isNullOrEmpty()) return null
                Config.create(EConfigType.VLESS).apply {
                    server().id = uri.userInfo!!
                    server().flow = uri.getQueryParameter("flow").orEmpty()
                    outboundBean!!.streamSettings.apply {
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
        config.remarks = Uri.decode(link.substringAfterLast('#', ""))
        config.server().address = host
        config.server().port = uri.port
        return config
    }

    private fun Config.server() = outboundBean!!.settings!!.servers!![0]
}
