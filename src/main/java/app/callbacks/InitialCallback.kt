/*
 * Runs a three-step startup chain in which each step's callback launches the next request. A
 * screenType other than 0 or 1 first fetches the subscription. Success passes to stage 1, which
 * registers a receiver, schedules the subscription alarm and then fetches locations with a stage-0
 * callback. Stage 0 parses the locations and replaces the task with MainActivity. On error, stage
 * 0 still opens MainActivity, stage 1 falls back to StartActivity, and the first step stays on
 * this screen and shows a toast.
 */
package app.callbacks

import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.vpn.api.ApiClient
import app.vpn.api.PaymentCallback
import app.vpn.util.VpnHelpers
import com.hjq.toast.Toaster
import com.lanriza.vpn.R
import com.lanriza.vpn.receivers.SubscriptionReceiver
import com.lanriza.vpn.ui.activities.InitialActivity
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.StartActivity

/**
 * screenType picks the stage: 0 means locations were requested, 1 means the subscription was
 * fetched, and any other value means the chain has not started yet.
 */
class InitialCallback(val activity: InitialActivity, val screenType: Int) : PaymentCallback {
    override fun onSuccess(response: Any?) {
        when (screenType) {
            0 -> {
                activity.hideLoading()
                VpnHelpers.parseLocations(response)
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back in
                // MainActivity cannot return to InitialActivity.
                activity.startActivity(
                    Intent(
                        activity.applicationContext,
                        MainActivity::class.java
                    ).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                )
            }
            1 -> {
                val importReceiver = SubscriptionReceiver()
                val filter = IntentFilter("ACTION_ALLOW_ALARMS_PERMISSION")
                // The receiver is registered on the application context so it outlives this
                // activity, and RECEIVER_NOT_EXPORTED keeps other apps from sending it this
                // action.
                ContextCompat.registerReceiver(activity.applicationContext, importReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
                VpnHelpers.scheduleSubscriptionAlarm(activity.applicationContext)
                // savedItems is cleared before the locations are fetched so MainActivity cannot show
                // stale items from an earlier session.
                MainActivity.savedItems = null
                ApiClient.fetchLocations(activity, InitialCallback(activity, 0))
            }
            else -> {
                // Both new callbacks reuse the same activity, so hideLoading and navigation always
                // act on the screen that started the chain.
                ApiClient.fetchSubscription(activity, InitialCallback(activity, 1))
            }
        }
    }

    override fun onError(code: Int, messageText: String) {
        when (screenType) {
            0 -> {
                activity.hideLoading()
                // A failed location fetch still opens MainActivity, but parseLocations is never
                // called for it.
                activity.startActivity(
                    Intent(
                        activity.applicationContext,
                        MainActivity::class.java
                    ).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                )
            }
            1 -> {
                activity.hideLoading()
                activity.startActivity(
                    Intent(
                        activity.applicationContext,
                        StartActivity::class.java
                    ).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                )
                activity.finish()
            }
            else -> {
                activity.hideLoading()
                // The code is compared with a string resource id as well as 0. For example, code 0
                // shows error_response, while any other unmatched code shows the server's
                // messageText.
                when (code) {
                    R.string.error_get_id -> {
                        Toaster.show(R.string.error_get_id)
                    }
                    0 -> {
                        Toaster.show(R.string.error_response)
                    }
                    else -> {
                        Toaster.show(messageText)
                    }
                }
            }
        }
    }
}
