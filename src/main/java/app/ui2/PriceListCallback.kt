/*
 * Receives the result of the plans request started by SubscriptionFragment. On success it replaces
 * the shared MainActivity.savedEntries cache with Price objects parsed from each result item and
 * has the fragment show them. On any failure it reports the error and ends the fragment's loading
 * state.
 */
package app.ui2

import app.vpn.api.PaymentCallback
import com.google.gson.Gson
import com.hjq.toast.Toaster
import com.lanriza.vpn.R
import com.lanriza.vpn.models.Price
import com.lanriza.vpn.ui.activities.MainActivity
import io.sentry.Sentry

class PriceListCallback(
    private val fragment: SubscriptionFragment
) : PaymentCallback {

    override fun onSuccess(result: Any?) {
        try {
            MainActivity.savedEntries = ArrayList()
            val items = result as ArrayList<*>
            for (item in items) {
                // Each item is turned back into a string and parsed as JSON, so a malformed item
                // throws and is handled by the catch block below.
                val price: Price = Gson().fromJson(item.toString(), Price::class.java)
                MainActivity.savedEntries!!.add(price)
            }

            fragment.loadPrices()

        } catch (e: Exception) {
            Sentry.captureException(e)
            // On failure the progress indicator stops and the error is shown.
            Toaster.show(R.string.toast_response_error)
            fragment.setLoadState(SubscriptionFragment.LoadState.Loaded)
        }
    }

    override fun onError(code: Int, messageText: String) {
        Toaster.show(messageText)
        fragment.setLoadState(SubscriptionFragment.LoadState.Loaded)
    }
}
