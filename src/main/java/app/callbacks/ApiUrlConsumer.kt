/*
 * Applies the answer from an API address prompt. In modes 0 and 1, a non-blank host is stored in
 * the "api" preference as a full base URL, and a blank host removes that key. Both modes then set
 * the connection status to false, run AppUtils.reset and clear MmkvManager, so no stored state is
 * kept from the previous server. Mode 1 also updates the settings label and restarts the app at
 * StartActivity. The remaining mode only confirms a non-empty answer on the subscription screen.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.core.content.edit
import androidx.preference.PreferenceManager

import com.hjq.toast.Toaster
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.SettingsActivity
import com.lanriza.vpn.ui.activities.StartActivity

import java.util.function.Consumer

import app.vpn.api.SecureSettings
import app.utils.AppUtils
import app.vpn.storage.MmkvManager
import app.ui2.SubscriptionFragment

/**
 * One consumer for several screens; mode fixes what target must be (0 any Context: ApiActivity or
 * the Java settings screen, 1 SettingsActivity, other SubscriptionFragment), and a wrong pairing
 * fails at the cast.
 */
class ApiUrlConsumer(val target: Any, val mode: Int) : Consumer<String?> {
    override fun accept(input: String?) {
        when (mode) {
            0 -> {
                val apiUrl = input as String?
                with(target as Context) {
                    val pref = PreferenceManager.getDefaultSharedPreferences(this)
                    if (!apiUrl.isNullOrBlank()) {
                        pref.edit {
                            putString("api", "https://$apiUrl/api/")
                        }
                    } else {
                        pref.edit {
                            remove("api")
                        }
                    }
                    SecureSettings(this).apply {
                        setConnectionStatus(false)
                    }
                    AppUtils.reset(this)
                    MmkvManager.clear()
                }
            }
            1 -> {
                // Unlike mode 0, this cast does not accept null, so a null answer throws a
                // NullPointerException here.
                val url = input as String
                with(target as SettingsActivity) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                    if (url.isNotBlank()) {
                        prefs.edit { putString("api", "https://$url/api/") }
                    } else {
                        prefs.edit { remove("api") }
                    }
                    SecureSettings(this).apply {
                        setConnectionStatus(false)
                    }
                    AppUtils.reset(this)
                    MmkvManager.clear()
                    if (TextUtils.isEmpty(url)) {
                        binding.pointText.text = getString(R.string.settings_point_default)
                    } else {
                        binding.pointText.text = url.takeIf { it.isNotEmpty() }?.replace("https://", "")?.replace("/api/", "") ?: url
                    }
                }
                // This activity is finished and StartActivity is started as a new cleared task, so
                // the app starts over against the new address.
                target.finish()
                target.startActivity(
                    Intent(target.applicationContext, StartActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }
            else -> {
                // A null or empty answer does nothing. Only a non-empty answer shows the success
                // toast and refreshes the premium view.
                val input = (input as String?)?.takeIf { !TextUtils.isEmpty(it) }
                if (input != null) {
                    Toaster.show(R.string.toast_success)
                    with(target as SubscriptionFragment) {
                        setupPremiumView()
                    }
                }
            }
        }
    }
}
