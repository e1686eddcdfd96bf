/*
 * Handles clicks for settings rows, with the option number given at construction choosing the
 * action. Options 0 to 3 and 6 open web pages through ACTION_VIEW; the account and support
 * addresses come from the default shared preferences, with a built-in fallback when they are
 * missing or blank. Option 4 logs out, 5 and 7 open subscriptions, 8 to 11 open settings, routing
 * and leak-check screens, and any other number opens the policy screen.
 */
package app.ui2

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.preference.PreferenceManager
import com.lanriza.vpn.ui.activities.AuthActivity
import com.lanriza.vpn.ui.activities.CheckLeakActivity
import com.lanriza.vpn.ui.activities.InitialActivity
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.PolicyActivity
import com.lanriza.vpn.ui.activities.RoutingDirectActivity
import com.lanriza.vpn.ui.activities.SettingsActivity
import com.lanriza.vpn.ui.activities.SubscriptionActivity
import app.vpn.api.SecureSettings
import app.utils.AppUtils
import app.vpn.util.VpnHelpers
import app.vpn.state.VpnState

class SettingsClickListener(private val fragment: SettingsFragment, private val option: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = fragment.requireContext(); val link: String
        when (option) {
            1 -> {
                // A null result or a blank stored value both fall back to the built-in account
                // address.
                link = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("api_account_url", "https://my.vpnservice.example/auth")
                    ?.let { url -> if (url.isBlank()) "https://my.vpnservice.example/auth" else url } ?: "https://my.vpnservice.example/auth"
                // If no app can handle the link, the exception is swallowed and the click does
                // nothing.
                try { fragment.requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) } catch (_: Exception) {}
            }
            0 -> {
                link = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                    .getString("api_account_url", "https://my.vpnservice.example/auth")
                    ?.let { url -> if (url.isBlank()) "https://my.vpnservice.example/auth" else url } ?: "https://my.vpnservice.example/auth"
                try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) } catch (_: Exception) {}
            }
            2 -> {
                // The support address is chosen the same way, under its own preference key and
                // fallback.
                link = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("api_support_url", "https://t.me/examplesupport")
                    ?.let { url -> if (url.isBlank()) "https://t.me/examplesupport" else url } ?: "https://t.me/examplesupport"
                try { fragment.requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) } catch (_: Exception) {}
            }
            3 -> { link = "https://t.me/examplenews"; try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) } catch (_: Exception) {} }
            // Logs out by marking the connection off, stopping the VPN service, resetting VPN
            // state, dropping cached locations, cancelling the subscription alarm and clearing the
            // session, then routing to first-run or sign-in.
            4 -> {
                val context = fragment.requireContext()
                SecureSettings(context).setConnectionStatus(false)
                AppUtils.stopVpnServiceAndWipe(context)
                VpnState.reset()
                // With savedItems null, the next LocationsFragment.setUpViews fetches the list
                // from the network instead of reusing it.
                MainActivity.savedItems = null
                VpnHelpers.cancelSubscriptionAlarm(fragment.requireContext())
                fragment.session.clearAll()
                val returnIntent = if (AppUtils.isFirstOpen(fragment.requireContext())) {
                    Intent(fragment.requireContext().applicationContext, InitialActivity::class.java)
                } else {
                    Intent(fragment.requireContext().applicationContext, AuthActivity::class.java)
                }
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the
                // signed-out screens.
                fragment.startActivity(returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            5 -> { fragment.startActivity(Intent(fragment.requireContext(), SubscriptionActivity::class.java)) }
            6 -> { link = "https://status.vpnservice.example/status/vpn"; try { fragment.requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) } catch (_: Exception) {} }
            7 -> { fragment.startActivity(Intent(fragment.requireContext(), SubscriptionActivity::class.java)) }
            8 -> fragment.startActivity(Intent(fragment.requireContext(), SettingsActivity::class.java))
            // Same screen as option 8, but with the GENERAL_ENTER extra set.
            9 -> fragment.startActivity(Intent(fragment.requireContext(), SettingsActivity::class.java).putExtra("GENERAL_ENTER", true))
            10 -> fragment.startActivity(Intent(fragment.requireContext(), RoutingDirectActivity::class.java))
            11 -> fragment.startActivity(Intent(fragment.requireContext(), CheckLeakActivity::class.java))
            else -> fragment.startActivity(Intent(fragment.requireContext(), PolicyActivity::class.java).putExtra("GENERAL_ENTER", true))
        }
    }
}
