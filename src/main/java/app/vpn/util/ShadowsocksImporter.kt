/*
 * Replaces the stored servers with one Shadowsocks server built from a JSON object, then starts
 * the VPN service. Any failure is reported to Sentry and broadcast to the activity under key 32.
 */
package app.vpn.util

import app.vpn.storage.MmkvManager
import app.vpn.tasks.VpnServiceLauncher
import app.vpn.util.VpnHelpers.sendActivityBroadcast

import android.content.Context

import com.lanriza.vpn.v2ray.models.Config
import com.lanriza.vpn.v2ray.models.EConfigType

import io.sentry.Sentry

import org.json.JSONObject

object ShadowsocksImporter {
fun importShadowsocks(context: Context, location: String, jsonObject: JSONObject) {
    try {
        // Servers are cleared before anything can fail, so a later error leaves none stored rather
        // than the previous set.
        MmkvManager.clearServers()
        val config = Config.create(EConfigType.SHADOWSOCKS)
        config.remarks = location
        // A null bean, settings or server list skips the fields and saves the config without them.
        // An empty list makes get(0) throw, which ends in the catch.
        config.outboundBean?.settings?.servers?.get(0)?.let { server ->
            server.address = jsonObject.getString("host")
            server.port = jsonObject.getInt("port")
            server.password = jsonObject.getString("password")
            server.method = jsonObject.getString("method")
        }
        MmkvManager.saveServer(config)
        VpnServiceLauncher.startService(context)
    } catch (e: Exception) {
        Sentry.captureException(Exception("ShadowsocksImporter | onStartService", e))
        sendActivityBroadcast(context, 32, "")
    }
}
}
