/*
 * Turns three broadcast actions into updates of the connection screen held by the StateHolder:
 * each sets a ConnectionState on its fragment and cross-fades between the on and off switch
 * buttons. Connected fades the on button in, while disconnected and error both fade the off button
 * in. Before that, the error case may show a toast, depending on the connection status saved in
 * the fragment's session preferences. Nothing happens when no holder was given or the action is
 * unknown.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.hjq.toast.Toaster
import com.lanriza.vpn.R
import app.ui2.ConnectionFragment
import app.ui2.StateHolder

/**
 * Reacts to the app's connection broadcasts and keeps the switch state
 * in sync with the actual tunnel state.
 */
class ConnectionReceiver(
    val activityHolder: StateHolder?,
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        val holder = activityHolder ?: return

        when (intent.action) {

            // ── 1. Tunnel established ──────────────────────────────
            "com.lanriza.vpn.CONNECTED" -> {
                val fragment = holder.fragment
                fragment.applyState(ConnectionFragment.ConnectionState.Connected)

                fragment.crossFade(
                    outView = fragment.binding.btnSwitchOff,
                    inView  = fragment.binding.btnSwitchOn
                )
            }

            // ── 2. Tunnel dropped ─────────────────────────────────
            "com.lanriza.vpn.DISCONNECTED" -> {
                val fragment = holder.fragment
                fragment.applyState(ConnectionFragment.ConnectionState.Disconnected)

                fragment.crossFade(
                    outView = fragment.binding.btnSwitchOn,
                    inView  = fragment.binding.btnSwitchOff
                )
            }

            // ── 3. Service error ──────────────────────────────────
            "com.lanriza.vpn.ERROR" -> {
                val fragment = holder.fragment
                // A missing "content" extra becomes empty, which leads to the generic notice toast
                // below.
                val errorMsg = intent.getStringExtra("content") ?: ""

                // A missing key reads as false, so the toast shows; with a saved true the error
                // switches the screen off without any message.
                val isConnected = fragment.session.sharedPreferences.getBoolean("connectionStatus", false)
                if (!isConnected) {
                    if (errorMsg.isNotBlank()) {
                        // Joins the localized error text and the message with a single space.
                        Toaster.show("${fragment.getString(R.string.toast_internal_error)} $errorMsg")
                    } else {
                        Toaster.show(R.string.toast_internal_error_notice)
                    }
                }

                // Whatever the saved status says, an error always leaves the screen disconnected.
                fragment.applyState(ConnectionFragment.ConnectionState.Disconnected)

                fragment.crossFade(
                    outView = fragment.binding.btnSwitchOn,
                    inView  = fragment.binding.btnSwitchOff
                )
            }
        }
    }
}
