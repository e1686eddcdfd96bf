package app.vpn.tasks

import android.content.Context
import android.content.Intent

import com.lanriza.vpn.v2ray.service.V2RayVpnService

object VpnServiceLauncher {
    /** Starts the VPN service, which runs the server stored by MmkvManager.saveServer. */
    fun startService(context: Context) {
        // Save the server first; the intent names only the service class and carries no server.
        NotificationUtils.startForegroundCompat(context, Intent(context, V2RayVpnService::class.java))
    }
}
