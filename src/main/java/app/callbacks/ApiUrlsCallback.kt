package app.callbacks

import app.vpn.api.PaymentCallback
import app.vpn.util.VpnHelpers
import com.lanriza.vpn.ui.activities.StartActivity

/**
 * Result of probing one (core, payment) host pair: a healthy pair is saved first in both lists
 * and startup goes on; otherwise the next pair is probed.
 */
class ApiUrlsCallback(
    val activity: StartActivity,
    val coreHost: String,
    val paymentHost: String,
    val urlList: List<Pair<String, String>>,
    val index: Int
) : PaymentCallback {

    private fun host(url: String) = url.replace("https://", "").replace("/api/", "")

    override fun onSuccess(data: Any?) {
        // The working host goes first. Blanks are dropped, and distinct() keeps the first copy, so
        // the host is not repeated later in the list.
        VpnHelpers.saveCoreApis(activity, (listOf(coreHost) + urlList.map { host(it.first) }).filter { it.isNotBlank() }.distinct())
        VpnHelpers.savePaymentApis(activity, (listOf(paymentHost) + urlList.map { host(it.second) }).filter { it.isNotBlank() }.distinct())
        StartActivity.handleDeepLink(activity)
    }

    override fun onError(code: Int, message: String) {
        // Probes the next pair. probeServer handles an index past the end.
        StartActivity.probeServer(activity, urlList, index + 1)
    }
}
