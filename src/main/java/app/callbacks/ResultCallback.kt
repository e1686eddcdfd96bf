package app.callbacks

import app.vpn.api.PaymentCallback
import com.google.gson.Gson
import com.lanriza.vpn.models.Price
import com.lanriza.vpn.ui.activities.MainActivity
import io.sentry.Sentry

/**
 * Receives the price list MainActivity fetches for a lapsed subscription and caches it, parsed as
 * PriceListCallback does, for the Diamond tab.
 */
class ResultCallback(kind: Int) : PaymentCallback {

    override fun onSuccess(data: Any?) {
        try {
            // savedEntries is assigned only after every entry parses. One failure leaves the old
            // value and is reported to Sentry.
            MainActivity.savedEntries = (data as ArrayList<*>).mapTo(ArrayList()) { Gson().fromJson(it.toString(), Price::class.java) }
        } catch (e: Exception) {
            Sentry.captureException(e)
        }
    }

    /**
     * Errors are ignored, so savedEntries keeps its last value.
     */
    override fun onError(code: Int, message: String) {}
}
