/*
 * Holds a user's subscription as Gson fills it from the JSON keys named in the annotations, and
 * answers questions about it: plan kind by substring of type, whether the expiry lies in the
 * future, and whether traffic remains. The device limit is stored privately, written through
 * setMaxDevices and read through maxDevices, which replaces it for bot plans.
 */
package model

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Subscription() {

    @SerializedName("id") var id: Int = 0
    @SerializedName("owner") var userId: Int = 0
    @SerializedName("type") var type: String = "free"
    @SerializedName("expired") var expired: String = ""
    /**
     * Callers read it through maxDevices, so a bot plan reports -1 whatever number is stored here.
     */
    @SerializedName("maxDevicesCount") private var maxDevicesCount: Int = 0
    @SerializedName("trafficLeft") var trafficLeft: Int = 0
    @SerializedName("trafficMax") var trafficTotal: Int = 2048

    // Bot subscriptions report no device limit.
    val maxDevices: Int
        get() = if (isBot()) -1 else maxDevicesCount

    fun setMaxDevices(v: Int) { maxDevicesCount = v }

    /**
     * Substring tests, so a type such as "paid_bot" counts as both bot and paid.
     */
    fun isBot(): Boolean = type.contains("bot")
    fun isPaid(): Boolean = type.contains("paid")
    /**
     * Gives the same answer as isPaid; no separate premium type is checked.
     */
    fun isPremium(): Boolean = isPaid()

    // expired is a local date-time "yyyy-MM-dd'T'HH:mm:ss", the form every screen parses; an empty
    // or unreadable date counts as expired.
    fun isActive(): Boolean = try {
        // No time zone is set on the formatter, so the date is read in the device's default zone;
        // any parse failure lands in the catch below.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(expired)!!.after(Date())
    } catch (e: Exception) {
        false
    }

    // Usable without an active term while traffic is left.
    fun isValid(): Boolean = trafficLeft > 0

    /**
     * Compares the stored device count, not maxDevices, so two bot plans with different stored
     * counts are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Subscription) return false
        return id == other.id && userId == other.userId && type == other.type &&
                expired == other.expired && maxDevicesCount == other.maxDevicesCount &&
                trafficLeft == other.trafficLeft && trafficTotal == other.trafficTotal
    }

    override fun hashCode(): Int {
        var r = id; r = 31 * r + userId; r = 31 * r + type.hashCode()
        r = 31 * r + expired.hashCode(); r = 31 * r + maxDevicesCount
        r = 31 * r + trafficLeft; r = 31 * r + trafficTotal; return r
    }

    override fun toString(): String =
        "Subscription(id=$id, userId=$userId, type=$type, expired=$expired, " +
                "maxDevices=$maxDevicesCount, trafficLeft=$trafficLeft, trafficTotal=$trafficTotal)"
}
