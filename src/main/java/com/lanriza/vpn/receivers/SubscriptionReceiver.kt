package com.lanriza.vpn.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.vpn.util.VpnHelpers

/**
 * Twin of RescheduleReceiver for the daily subscription check: the login screens register it, and
 * each broadcast it receives schedules the alarm again.
 */
class SubscriptionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        VpnHelpers.scheduleSubscriptionAlarm(context)
    }
}
