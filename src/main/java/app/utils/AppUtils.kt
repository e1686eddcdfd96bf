package app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Base64
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import app.vpn.api.SecureSettings
import app.vpn.storage.MmkvManager
import app.vpn.tasks.EventReceiver

import com.lanriza.vpn.ui.activities.MainActivity
import java.util.Locale

/**
 * App-wide helpers: device state, links, and stopping the VPN.
 */
object AppUtils {
    const val TELEGRAM_CHANNEL = "examplenews"

    /**
     * Smallest width ignores rotation, so a device is a tablet or not in both orientations.
     */
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    // Phones show the tabbed main screen; tablets show the pager without tabs.
    @JvmStatic
    fun isMainScreen(activity: MainActivity): Boolean = !isTablet(activity)

    // A landscape sheet would otherwise open cut off.
    fun shouldExpandSheets(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Masks off the other uiMode bits so only the night setting decides.
     */
    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * With no network activeNetworkInfo is null, which counts as offline.
     */
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    // Server info leads to screens that load from the server.
    fun canShowServerInfo(context: Context): Boolean = isOnline(context)

    fun isSubscribed(context: Context): Boolean {
        val subscription = SecureSettings(context).getSubscription()
        // No stored subscription means not subscribed; premium and active must both hold.
        return subscription != null && subscription.isPremium() && subscription.isActive()
    }

    // The application and every screen set the default locale from the stored language.
    fun currentLocale(): Locale = Locale.getDefault()

    /**
     * Base64.DEFAULT expects the standard alphabet; the decoded bytes are read in the platform
     * charset, UTF-8 on Android.
     */
    fun decode(text: String): String = String(Base64.decode(text, Base64.DEFAULT))

    /** Asks the running VPN service to stop (key 4 of the service's broadcast). */
    fun stopVpn(context: Context) {
        // setPackage keeps the broadcast inside this app; EventReceiver acts only on key 4 and
        // ignores content.
        context.sendBroadcast(
            Intent(EventReceiver.ACTION).setPackage(context.packageName)
                .putExtra("key", 4).putExtra("content", "")
        )
    }

    fun stopVpnServiceAndWipe(context: Context) {
        stopVpn(context)
        MmkvManager.clear()
    }

    /** Drops what came from the previous API endpoint: the running VPN and the loaded locations. */
    fun reset(context: Context) {
        stopVpn(context)
        // Drops the locations that were loaded from the previous endpoint.
        MainActivity.savedItems = null
    }

    // One flag for the policy: set when the user continues from the policy screen.
    fun setPolicyAccepted(context: Context) {
        // The edit is applied in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit { putBoolean("policy_accepted", true) }
    }

    fun shouldShowPolicy(context: Context): Boolean =
        !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("policy_accepted", false)

    /**
     * First open and the unaccepted policy share one flag, so accepting the policy also ends the
     * first open.
     */
    fun isFirstOpen(context: Context): Boolean = shouldShowPolicy(context)

    fun openWebUrl(context: Context, url: String) {
        try {
            // Without an app that can open the link, startActivity throws and the tap does
            // nothing.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Exception) {
        }
    }

    /** Opens the account page the server named, or the default one. */
    fun openWebUrl(activity: Activity) {
        // A missing or blank value from the server falls back to the built-in page.
        val url = PreferenceManager.getDefaultSharedPreferences(activity).getString("api_account_url", "")
        openWebUrl(activity, if (url.isNullOrBlank()) "https://my.vpnservice.example/auth" else url)
    }

    fun goToSupport(context: Context) {
        val url = PreferenceManager.getDefaultSharedPreferences(context).getString("api_support_url", "")
        openWebUrl(context, if (url.isNullOrBlank()) "https://t.me/examplesupport" else url)
    }

    fun goToTelegram(activity: Activity, channel: String) = openWebUrl(activity, "https://t.me/$channel")
}
