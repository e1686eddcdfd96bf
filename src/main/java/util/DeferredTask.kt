package util

import app.vpn.api.ApiClient
import com.google.gson.JsonParser
import com.lanriza.vpn.services.RescheduleService
import io.sentry.Sentry

/**
 * Work a service hands to ServiceUtils.execute; kind 7 is RescheduleService's update check, which
 * posts the update notification when the backend's last_version is above the installed versionCode.
 */
class DeferredTask(private val target: Any, private val kind: Int) : Runnable {

    override fun run() {
        if (kind != 7) return
        val service = target as RescheduleService
        try {
            val response = ApiClient.getApiService(service).appUpdate.execute()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                val lastVersion = JsonParser.parseString(body.string()).asJsonObject.get("last_version").asInt
                @Suppress("DEPRECATION")
                val installed = service.packageManager.getPackageInfo(service.packageName, 0).versionCode
                if (lastVersion > installed) RescheduleService.showUpdateNotification(service)
            }
        } catch (e: Exception) {
            Sentry.captureException(e)
        }
    }
}
