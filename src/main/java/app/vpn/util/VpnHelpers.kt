/*
 * Gathers app-wide helpers that share default preferences, Sentry reporting and one broadcast path
 * to the activity. Parsing fills the shared MainActivity.savedItems list that the UI reads. The
 * config and start paths clear stored servers, import and start the service, or broadcast key 32
 * on failure. Most errors are captured by Sentry instead of being thrown.
 */
package app.vpn.util

import app.utils.AppUtils
import app.json.DataSerializer
import app.effects.FocusAlphaListener
import app.vpn.storage.ConfigStore
import app.vpn.storage.MmkvManager
import app.vpn.tasks.VpnServiceLauncher
import app.ui2.SystemLocation

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.widget.ImageView

import androidx.core.content.edit
import androidx.preference.PreferenceManager

import com.google.gson.JsonObject
import com.lanriza.vpn.models.Location
import com.lanriza.vpn.services.SubscriptionService
import com.lanriza.vpn.ui.activities.MainActivity

import io.sentry.Sentry

import java.io.Serializable
import java.net.URI
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

import kotlin.text.Charsets

object VpnHelpers {
fun saveCoreApis(context: Context, apis: List<String>) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val urls = mutableListOf<String>().apply {
        apis.forEach { add("https://$it/api/") }
    }
    prefs.edit { putString("api_core_urls", urls.joinToString("|")) }
}

/**
 * Uses the same format as saveCoreApis, under its own preference key.
 */
fun savePaymentApis(context: Context, apis: List<String>) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val urls = mutableListOf<String>().apply {
        apis.forEach { add("https://$it/api/") }
    }
    prefs.edit { putString("api_payment_urls", urls.joinToString("|")) }
}

/**
 * Reads the PEM asset, drops the lines containing "-----" and joins the trimmed base64 body, which
 * is decoded as an X.509 public key. PKCS#1 v1.5 padding limits input to the key length in bytes
 * minus 11, for example 245 UTF-8 bytes for a 2048-bit key. Longer text makes doFinal throw, and
 * nothing here catches it.
 */
fun encryptWithPublicKey(context: Context, plainText: String): String {
    val publicKeyPEM = context.assets.open("public_key.pem").bufferedReader().useLines { lines ->
        lines.filter { !it.contains("-----") }.joinToString("") { it.trim() }
    }
    val publicKeySpec = X509EncodedKeySpec(Base64.decode(publicKeyPEM, Base64.DEFAULT))
    val keyFactory = KeyFactory.getInstance("RSA")
    val publicKey = keyFactory.generatePublic(publicKeySpec)
    val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
    cipher.init(Cipher.ENCRYPT_MODE, publicKey)
    val encryptedBytes = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
    // NO_WRAP yields one line of base64 with no line breaks.
    return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
}

/**
 * Builds the same PendingIntent as scheduleSubscriptionAlarm (same service component, request code
 * 0), so intent matching finds the scheduled alarm and cancel removes it.
 */
fun cancelSubscriptionAlarm(context: Context) {
    try {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val intent = Intent(context, SubscriptionService::class.java)
        val pendingIntent = PendingIntent.getService(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager?.cancel(pendingIntent)
    } catch (e: Exception) {
        Sentry.captureException(e)
    }
}

fun scheduleSubscriptionAlarm(context: Context) {
    try {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val intent = Intent(context, SubscriptionService::class.java)
        val pendingIntent = PendingIntent.getService(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The first trigger is now, then repeats about once a day. Inexact repeats may be shifted
        // or batched by the system, and RTC_WAKEUP wakes the device.
        alarmManager?.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis(),
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
    } catch (e: Exception) {
        Sentry.captureException(e)
    }
}

/**
 * Removes the brackets around an IPv6 literal host, so "[::1]" becomes "::1". A URI without a host
 * gives an empty string.
 */
fun URI.extractHost(): String {
    return host.orEmpty().replace("[", "").replace("]", "")
}

// Splits every location into separate free and paid entries, each group preceded by its header items
fun parseLocations(content: Any?) {
    try {
        // The list is replaced before parsing, so a failure leaves it partly filled or unset
        // rather than keeping the old list.
        MainActivity.savedItems = ArrayList()
        val jsonObject =
            DataSerializer.fromJson(content.toString(), JsonObject::class.java) as JsonObject
        // Each top-level key is a location name; its object is parsed as a Location, and the key
        // replaces the parsed name.
        for (key in jsonObject.keySet()) {
            val element = jsonObject.getAsJsonObject(key)
            val location = DataSerializer.fromJson(element.toString(), Location::class.java) as Location
            location.name = key
            MainActivity.savedItems?.add(location)
        }

        val locationsFree = ArrayList<Location>()
        val locationsPaid = ArrayList<Location>()
        // A location flagged both free and paid yields two entries, ids name_free and name_paid,
        // each with the workload of its own tier.
        for (location in MainActivity.savedItems as List<Location>) {
            if (location.isFree) {
                val freeLocation = Location().apply {
                    id = "${location.name}_free"
                    name = location.name
                    isPaid = false
                    isFree = location.isFree
                    workload = location.workloadFree
                }
                locationsFree.add(freeLocation)
            }
            if (location.isPaid) {
                val paidLocation = Location().apply {
                    id = "${location.name}_paid"
                    name = location.name
                    isPaid = location.isPaid
                    isFree = false
                    workload = location.workloadPaid
                }
                locationsPaid.add(paidLocation)
            }
        }

        // Resulting order is header 0 with the free entries, header 1 only when both groups exist,
        // then header 2 with the paid entries. Two free and one paid give [0, f1, f2, 1, 2, p1];
        // only paid gives [2, p1].
        MainActivity.savedItems?.clear()
        if (locationsFree.isNotEmpty()) {
            MainActivity.savedItems?.add(SystemLocation(0))
            MainActivity.savedItems?.addAll(locationsFree)
        }
        if (locationsPaid.isNotEmpty()) {
            if (locationsFree.isNotEmpty()) {
                MainActivity.savedItems?.add(SystemLocation(1))
            }
            MainActivity.savedItems?.add(SystemLocation(2))
            MainActivity.savedItems?.addAll(locationsPaid)
        }
    } catch (e: Exception) {
        Sentry.captureException(Exception("Locations | getLocations", e))
    }
    // An empty or unreadable answer leaves no list, so the next screen fetches it again.
    if (MainActivity.savedItems.isNullOrEmpty()) MainActivity.savedItems = null
}

fun startVpnFromConfig(context: Context, location: String, config: String) {
    try {
        MmkvManager.clearServers()
        val server =
            (config.trim { it <= ' ' } + "#" + location)
        var result = ConfigStore.importConfigs(server)
        if (result <= 0) {
            // A failed direct import is retried once on the decoded config, for configs that
            // arrive encoded; the location is appended after decoding.
            result = ConfigStore.importConfigs(AppUtils.decode(config.trim { it <= ' ' }) + "#" + location)
        }
        // Only a positive count of imported configs starts the service. Otherwise the raw config
        // is sent to Sentry and key 32 is broadcast.
        if (result > 0) {
            VpnServiceLauncher.startService(context)
        } else {
            Sentry.captureException(Exception("VpnHelpers | onStartService", Exception("Config:$config")))
            sendActivityBroadcast(context, 32, "")
        }
    } catch (e: Exception) {
        Sentry.captureException(Exception("VpnHelpers | onStartService", e))
        sendActivityBroadcast(context, 32, "")
    }
}

/**
 * Picks one of three word forms by the last two digits. 1, 21 and 101 take firstStr; 2 to 4 and 22
 * to 24 take secondStr; 0, 5 to 20 and 111 take thirdStr. Negative numbers fall to thirdStr,
 * because Kotlin's % keeps the sign, so -1 % 10 is -1.
 */
fun formatCount(n: Int, firstStr: String, secondStr: String, thirdStr: String): String {
    val n100 = n % 100
    val n10 = n % 10
    return when {
        n100 in 10..19 -> "$n $thirdStr"
        n10 == 1 -> "$n $firstStr"
        n10 in 2..4 -> "$n $secondStr"
        else -> "$n $thirdStr"
    }
}

fun sendActivityBroadcast(ctx: Context, key: Int, content: Serializable) {
    sendBroadcastAction(ctx, "com.lanriza.vpn.action.activity", key, content)
}

fun sendBroadcastAction(context: Context, action: String, key: Int, content: Serializable?) {
    try {
        val intent = Intent()
        intent.action = action
        // Limiting the intent to the package keeps delivery to receivers inside that package.
        intent.setPackage("com.lanriza.vpn")
        intent.putExtra("key", key)
        intent.putExtra("content", content)
        context.sendBroadcast(intent)

        // The same intent is sent again with only its action changed, so keys 31, 41 and 32 also
        // reach CONNECTED, DISCONNECTED or ERROR receivers with identical extras.
        when (key) {
            31 -> {
                intent.action = "com.lanriza.vpn.CONNECTED"
                context.sendBroadcast(intent)
            }

            41 -> {
                intent.action = "com.lanriza.vpn.DISCONNECTED"
                context.sendBroadcast(intent)
            }

            32 -> {
                intent.action = "com.lanriza.vpn.ERROR"
                context.sendBroadcast(intent)
            }
        }
    } catch (e: Exception) {
        Sentry.captureException(e)
    }
}

fun applyFocusDim(view: ImageView) {
    // A view holds one focus listener, so this replaces any listener set on it before.
    view.onFocusChangeListener = FocusAlphaListener(0.5f, 1.0f)
}
}
