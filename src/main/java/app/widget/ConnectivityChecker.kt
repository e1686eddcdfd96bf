/*
 * Collects context-bound helpers for showing servers and accounts: country names, flags, premium
 * durations, connectivity, and a regional check based on SIM, network and device language. The
 * country name and flag lookups resolve resources by name from a location code and fall back when
 * no resource exists. flagEmoji builds the flag from the code itself, without resources.
 */
package app.widget

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.utils.AppUtils
import app.vpn.util.VpnHelpers
import com.lanriza.vpn.R
import java.util.Locale

// Both kinds share the same behavior.
class ConnectivityChecker(val context: Context, kind: Int) {

    fun countryName(location: String): String {
        // An empty location shows the generic server name. Otherwise a country_<location> string
        // resource is used; when getIdentifier returns 0, the name falls back to the Locale
        // display name for that region code.
        if (TextUtils.isEmpty(location)) return context.getString(R.string.server_name)

        val resourceId = context.resources.getIdentifier("country_$location", "string", context.packageName)
        return if (resourceId == 0) {
            Locale("", location).displayCountry
        } else {
            context.getString(resourceId)
        }
    }

    /**
     * Picks the unit by range, using integer division: 29 days stays 29 days, 45 becomes 1 month
     * and 400 becomes 1 year. The count and three wording resources are passed to
     * VpnHelpers.formatCount.
     */
    fun premiumDuration(days: Long): String {
        return if (days < 30) {
            VpnHelpers.formatCount(days.toInt(), context.getString(R.string.premium_day), context.getString(R.string.premium_days), context.getString(R.string.premium_dayss))
        } else if (days < 365) {
            VpnHelpers.formatCount(days.toInt() / 30, context.getString(R.string.premium_month), context.getString(R.string.premium_months), context.getString(R.string.premium_monthss))
        } else {
            VpnHelpers.formatCount(days.toInt() / 365, context.getString(R.string.premium_year), context.getString(R.string.premium_years), context.getString(R.string.premium_yearss))
        }
    }

    /**
     * Same name-based lookup as countryName, but for world_country_<location> drawables, with the
     * global drawable returned for empty or unknown codes.
     */
    fun flagResId(location: String): Int {
        if (TextUtils.isEmpty(location)) return R.drawable.world_country_global
        val resourceId = context.resources.getIdentifier("world_country_$location", "drawable", context.packageName)
        return if (resourceId == 0) R.drawable.world_country_global else resourceId
    }

    /** True while the device has a connected network. */
    fun isConnected(): Boolean = AppUtils.isOnline(context)

    /**
     * SIM and network country codes are uppercased before comparison, so a SIM reporting ua
     * matches UA. Either code matching RU, UA or KZ is enough. The device language (ru, uk or kk)
     * counts only when both codes are missing or blank: a device with language ru and no SIM
     * returns true, while SIM DE with language ru returns false.
     */
    fun isCisRegion(): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simCountry = telephonyManager.simCountryIso?.uppercase(Locale.ROOT)
        val networkCountry = telephonyManager.networkCountryIso?.uppercase(Locale.ROOT)
        val deviceLang = context.resources.configuration.locales.get(0).language.uppercase(Locale.ROOT)
        
        val isCisLanguage = deviceLang == "RU" || deviceLang == "UK" || deviceLang == "KK"
        
        val isSimCis = simCountry == "RU" || 
                       simCountry == "UA" || 
                       simCountry == "KZ"
        
        val isNetworkCis = networkCountry == "RU" || 
                           networkCountry == "UA" || 
                           networkCountry == "KZ"
        
        return isSimCis || isNetworkCis || 
               ((simCountry.isNullOrBlank() && networkCountry.isNullOrBlank()) && isCisLanguage)
    }

    companion object {

        @JvmStatic
        fun flagEmoji(countryCode: String?): String {
            // Anything other than exactly two characters, including null, gets the globe.
            if (countryCode == null || countryCode.length != 2) return "🌎 "

            // Remap codes that need a different flag
            var code = countryCode
            // The remap runs before uppercasing, so it matches only lowercase "as" and "uk".
            if (code.startsWith("as")) {
                code = "at"
            } else if (code.startsWith("uk")) {
                code = "gb"
            }

            val upper = code.uppercase(Locale.ROOT)
            val c1 = upper[0]
            val c2 = upper[1]

            // Shift A-Z into the regional indicator symbol range
            val first = c1 - 'A' + 0x1F1E6
            // Example: for de, D minus A is 3, giving 0x1F1E9, and E gives 0x1F1EA. The range
            // check below admits only A to Z after uppercasing, so digits or non-Latin letters
            // fall back to the globe.
            val second = c2 - 'A' + 0x1F1E6

            return if (first < 0x1F1E6 || first > 0x1F1FF || second < 0x1F1E6 || second > 0x1F1FF) {
                "🌎 "
            } else {
                // Each regional indicator lies above the Basic Multilingual Plane, so
                // Character.toChars returns a surrogate pair. A trailing space is appended in both
                // results.
                String(Character.toChars(first)) + String(Character.toChars(second)) + " "
            }
        }
    }
}
