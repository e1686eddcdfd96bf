package app.vpn.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the app's commands to the running VPN service ([ACTION], extra "key"): 4 stops it.
 */
class EventReceiver(private val host: VpnServiceHost) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing key reads as 0 and a null intent never matches, so neither stops the VPN.
        if (intent?.getIntExtra("key", 0) == 4) {
            host.stop()
        }
    }

    companion object {
        const val ACTION = "com.lanriza.vpn.action.service"
    }
}
