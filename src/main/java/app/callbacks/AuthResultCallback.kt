/*
 * Runs the login chain for the email entry screen by mode. The remaining mode fetches the
 * subscription with mode 2 on success. Mode 2 registers the subscription receiver, schedules the
 * alarm, clears MainActivity.savedItems and fetches locations with mode 1. Mode 1 parses the
 * locations and opens MainActivity as a new task. Mode 0 answers the request for an email code and
 * opens AuthCodeActivity, passing the typed address as the "EMAIL" extra.
 */
package app.callbacks

import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.hjq.toast.Toaster
import com.lanriza.vpn.R
import com.lanriza.vpn.receivers.SubscriptionReceiver
import com.lanriza.vpn.ui.activities.AuthActivity
import com.lanriza.vpn.ui.activities.AuthCodeActivity
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.StartActivity

import app.vpn.api.ApiClient
import app.vpn.api.PaymentCallback
import app.vpn.util.VpnHelpers

class AuthResultCallback(val activity: AuthActivity, val mode: Int): PaymentCallback {
    override fun onError(code: Int, message: String) {
        with(activity) {
            when (mode) {
                0 -> {
                    hideLoading()
                    // A code-already-sent error still opens the code screen, as success does, so
                    // the code sent earlier can be entered there.
                    if (code == R.string.error_email_code_sended) {
                        val currentInput = binding.amountInput.text.toString()
                        startActivity(Intent(this, AuthCodeActivity::class.java).putExtra("EMAIL", currentInput))
                    } else {
                        Toaster.show(message)
                    }
                }
                1 -> {
                    hideLoading()
                    // finish() is not called here; only the NEW_TASK and CLEAR_TASK flags are used
                    // when MainActivity starts.
                    startActivity(Intent(this.applicationContext, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
                2 -> {
                    hideLoading()
                    startActivity(Intent(this.applicationContext, StartActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
                else -> {
                    hideLoading()
                    // Code 0 shows a generic response error, and error_get_id shows its own
                    // string. Any other code shows the message from the call.
                    when (code) {
                        0 -> Toaster.show(R.string.error_response)
                        R.string.error_get_id -> Toaster.show(R.string.error_get_id)
                        else -> Toaster.show(message)
                    }
                }
            }
        }
    }

    override fun onSuccess(data: Any?) {
        with(activity) {
            when (mode) {
                0 -> {
                    hideLoading()
                    // The email is read from amountInput when the answer arrives, so any edit made
                    // while the request was running is what gets passed on.
                    val inputValue = binding.amountInput.text.toString()
                    startActivity(Intent(this, AuthCodeActivity::class.java).putExtra("EMAIL", inputValue))
                }
                1 -> {
                    hideLoading()
                    VpnHelpers.parseLocations(data)
                    val app = applicationContext
                    startActivity(Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
                2 -> {
                    // These steps match AuthCodeResultCallback mode 1, ending in a locations fetch
                    // whose answer comes back in mode 1.
                    ContextCompat.registerReceiver(this.applicationContext, SubscriptionReceiver(), IntentFilter("ACTION_ALLOW_ALARMS_PERMISSION"), 4)
                    VpnHelpers.scheduleSubscriptionAlarm(this.applicationContext)
                    MainActivity.savedItems = null
                    ApiClient.fetchLocations(this, AuthResultCallback(this, 1))
                }
                else -> {
                    ApiClient.fetchSubscription(this, AuthResultCallback(this, 2))
                }
            }
        }
    }
}
