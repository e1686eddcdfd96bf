package app.vpn.state

import app.vpn.storage.MmkvManager

/**
 * The state of the last connection; reset on logout, so the next account starts without the old
 * servers.
 */
object VpnState {
    fun reset() {
        // Clears only the stored server; settings and routing lists stay.
        MmkvManager.resetConnection()
    }
}
