/*
 * Receives the results of the code screen's API calls and chains the login steps by mode. A
 * successful code confirmation arrives in mode 2, which fetches the subscription with mode 1. Mode
 * 1 registers the subscription receiver, schedules the alarm, clears MainActivity.savedItems and
 * fetches locations with mode 0. Mode 0 parses the locations and opens MainActivity as a new task.
 * Modes 3 and 4 answer code resends, re-enabling their trigger and starting the countdown.
 */
package app.callbacks

import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.hjq.toast.Toaster
import com.lanriza.vpn.R
import com.lanriza.vpn.receivers.SubscriptionReceiver
import com.lanriza.vpn.ui.activities.AuthCodeActivity
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.StartActivity

import app.vpn.api.ApiClient
import app.vpn.api.PaymentCallback
import app.vpn.util.VpnHelpers

class AuthCodeResultCallback(val activity: AuthCodeActivity, val mode: Int): PaymentCallback {
    override fun onError(code: Int, message: String) {
        with(activity) {
            when (mode) {
                0 -> {
                    // Modes 2 and 1 do not hide the loading indicator on success, so it stays on
                    // through the chain until mode 0 or an error hides it.
                    hideLoading()
                    // A failed locations fetch still opens MainActivity.
                    startActivity(Intent(this.applicationContext, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
                1 -> {
                    hideLoading()
                    // If the subscription fetch fails, the flow falls back to a fresh
                    // StartActivity instead of continuing to locations.
                    startActivity(Intent(this.applicationContext, StartActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
                2 -> {
                    hideLoading()
                    Toaster.show(message)
                }
                3 -> {
                    // The title text is re-enabled on every error, so the user can request a code
                    // again.
                    val ui05Binding = binding
                    ui05Binding.titleText.isEnabled = true
                    ui05Binding.titleText.isClickable = true
                    // A code already sent starts the countdown, as on success.
                    if (code == R.string.error_email_code_sended) {
                        startTimer()
                    } else {
                        Toaster.show(message)
                    }
                }
                else -> {
                    // Same as mode 3, but for the nullable action button.
                    val newloadBtn = binding.actionButton
                    newloadBtn?.isEnabled = true
                    newloadBtn?.isClickable = true
                    if (code == R.string.error_email_code_sended) {
                        startTimer()
                    } else {
                        Toaster.show(message)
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
                    VpnHelpers.parseLocations(data)
                    startActivity(Intent(this.applicationContext, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
                1 -> {
                    // Each successful subscription fetch registers a new SubscriptionReceiver
                    // instance on the application context.
                    ContextCompat.registerReceiver(this.applicationContext, SubscriptionReceiver(), IntentFilter("ACTION_ALLOW_ALARMS_PERMISSION"), 4)
                    VpnHelpers.scheduleSubscriptionAlarm(this.applicationContext)
                    MainActivity.savedItems = null
                    ApiClient.fetchLocations(this, AuthCodeResultCallback(this, 0))
                }
                2 -> {
                    ApiClient.fetchSubscription(this, AuthCodeResultCallback(this, 1))
                }
                3 -> {
                    val ui05Binding = binding
                    ui05Binding.titleText.isEnabled = true
                    ui05Binding.titleText.isClickable = true
                    // A successful resend starts the countdown; mode 4 below does the same for the
                    // action button.
                    startTimer()
                }
                else -> {
                    val newloadBtn = binding.actionButton
                    newloadBtn?.isEnabled = true
                    newloadBtn?.isClickable = true
                    startTimer()
                }
            }
        }
    }
}
