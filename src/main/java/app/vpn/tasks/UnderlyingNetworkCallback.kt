/*
 * Keeps the VPN service's underlying network in step with system callbacks. Each network that
 * becomes available or changes capabilities becomes the only underlying network, and a loss clears
 * the setting.
 */
package app.vpn.tasks

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import com.lanriza.vpn.v2ray.service.V2RayVpnService

class UnderlyingNetworkCallback(
    val service: V2RayVpnService
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        service.setUnderlyingNetworks(arrayOf(network))
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        service.setUnderlyingNetworks(arrayOf(network))
    }

    override fun onLost(network: Network) {
        // Passing null tells the system the VPN follows whatever the default network is.
        service.setUnderlyingNetworks(null)
    }
}
