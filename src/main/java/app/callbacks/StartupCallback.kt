package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.binding.ViewBindingCallback
import app.vpn.api.ApiClient
import app.vpn.api.SecureSettings
import app.vpn.util.VpnHelpers
import com.hjq.toast.Toaster
import com.lanriza.vpn.receivers.SubscriptionReceiver
import com.lanriza.vpn.ui.activities.ApiActivity
import com.lanriza.vpn.ui.activities.InitialActivity
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.StartActivity
import network.ApiEndpoints
import retrofit2.Call

/**
 * Startup steps of StartActivity: 3 the health check, 4 the app-config list, 0 the deep-link
 * login, 2 the stored session's subscription, then the connection settings the server gives (5
 * mux, 6 fragmentation, 7 links; a step that fails is skipped), then 1 the locations before
 * MainActivity.
 */
class StartupCallback(val activity: Activity, val mode: Int) : StartupStepCallback {

    companion object {
        // Set on the activity's intent once the app-config list has been probed, so a second
        // failed round ends on the API screen instead of looping.
        private const val LIST_PROBED = "API_LIST_PROBED"

        /** The saved core and payment endpoints paired by position, else the built-in ones. */
        @JvmStatic
        fun urlPairs(context: Context): List<Pair<String, String>> {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Each list is one string split on "|". Blank pieces are dropped, and an empty result
            // falls back to the built-in endpoints.
            val core = prefs.getString("api_core_urls", "")!!.split("|").filter { it.isNotBlank() }
                .ifEmpty { ApiEndpoints.primaryEndpoints }
            val payment = prefs.getString("api_payment_urls", "")!!.split("|").filter { it.isNotBlank() }
                .ifEmpty { ApiEndpoints.fallbackEndpoints }
            // Pairs are made by index, and a shorter payment list reuses its last entry. Core [a,
            // b, c] with payment [x] gives (a, x), (b, x), (c, x).
            return core.mapIndexed { i, url -> url to payment.getOrElse(i) { payment.last() } }
        }
    }

    private fun openMain() {
        // NEW_TASK with CLEAR_TASK removes the startup screens, so Back from MainActivity does not
        // return to them.
        activity.startActivity(Intent(activity.applicationContext, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    private fun openApiScreen(message: String) {
        activity.startActivity(Intent(activity, ApiActivity::class.java).putExtra("API_RESPONSE", message))
    }

    /** Asks for the step after this one; ViewBindingCallback 14, 12 and 13 store the answers. */
    @Suppress("UNCHECKED_CAST")
    private fun nextStep() {
        val start = activity as StartActivity
        val api = ApiClient.getApiService(activity)
        val token = SecureSettings(activity).token
        when (mode) {
            // Each request's callback carries the next mode, so the chain is 2, then 5, 6 and 7,
            // then locations.
            2 -> (api.getMux(token) as Call<Any?>).enqueue(ViewBindingCallback(StartupCallback(activity, 5), start, 14))
            5 -> (api.getFragmentation(token) as Call<Any?>).enqueue(ViewBindingCallback(StartupCallback(activity, 6), start, 12))
            6 -> (api.getLinks(token) as Call<Any?>).enqueue(ViewBindingCallback(start, StartupCallback(activity, 7), 13))
            else -> ApiClient.fetchLocations(activity, StartupCallback(activity, 1))
        }
    }

    override fun onSuccess(data: Any?) {
        when (mode) {
            0 -> openMain()
            1 -> {
                VpnHelpers.parseLocations(data)
                openMain()
            }
            2 -> {
                // The receiver is registered on the application context so it outlives this
                // activity. It is registered as not exported, so only this app's broadcasts reach
                // it.
                ContextCompat.registerReceiver(activity.applicationContext, SubscriptionReceiver(), IntentFilter("ACTION_ALLOW_ALARMS_PERMISSION"), ContextCompat.RECEIVER_NOT_EXPORTED)
                VpnHelpers.scheduleSubscriptionAlarm(activity.applicationContext)
                // The cached items are cleared so MainActivity reloads them for this session.
                MainActivity.savedItems = null
                nextStep()
            }
            3 -> StartActivity.handleDeepLink(activity as StartActivity)
            5, 6, 7 -> nextStep()
            else -> {
                // This covers mode 4 and any unlisted mode. The first pass probes the list, and a
                // second pass goes to the API screen.
                if (activity.intent.getBooleanExtra(LIST_PROBED, false)) {
                    openApiScreen("")
                } else {
                    activity.intent.putExtra(LIST_PROBED, true)
                    StartActivity.probeServer(activity as StartActivity, urlPairs(activity), 0)
                }
            }
        }
    }

    override fun onError(code: Int, message: String) {
        when (mode) {
            0 -> {
                Toaster.show(message)
                // The Java launcher (stored activation code refused) goes on to the first screen.
                (activity as? StartActivity)?.applyScreenTransition()
                    ?: activity.startActivity(Intent(activity, InitialActivity::class.java))
            }
            // Locations are fetched again on the main screen.
            1 -> openMain()
            2 -> {
                // Code 0 shows the message on the API screen and keeps the stored session.
                if (code == 0) {
                    openApiScreen(message)
                } else {
                    // The server refused the stored session: sign in again.
                    SecureSettings(activity).clearAll()
                    (activity as StartActivity).applyScreenTransition()
                }
            }
            // A failed health check probes the endpoint pairs from the first one.
            3 -> StartActivity.probeServer(activity as StartActivity, urlPairs(activity), 0)
            // A failed settings step is skipped, and the chain goes on.
            5, 6, 7 -> nextStep()
            else -> openApiScreen(message)
        }
    }
}
