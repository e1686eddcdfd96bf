package util

import com.google.gson.JsonParser
import com.lanriza.vpn.services.RescheduleService
import io.sentry.Sentry
import network.ApiService
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Work a service hands to ServiceUtils.execute; kind 7 is RescheduleService's update check: it
 * fetches the update file, as BaseActivity.fetchData does, and posts the update notification when
 * its last_version is above the installed versionCode.
 */
class DeferredTask(private val target: Any, private val kind: Int) : Runnable, Callback<ResponseBody> {

    override fun run() {
        // Any other kind returns at once without a request, so the callbacks below never run for
        // it.
        if (kind != 7) return
        Retrofit.Builder()
            .baseUrl("https://storage.service.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
            .appUpdate
            .enqueue(this)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Kind 7 must be built with a RescheduleService; any other target throws here, outside the
        // try.
        val service = target as RescheduleService
        try {
            // A null body, a missing last_version or a non-JSON answer throws and is sent to
            // Sentry; no notification is posted.
            val lastVersion = JsonParser.parseString(response.body()!!.string()).asJsonObject.get("last_version").asInt
            // versionCode is deprecated, but it keeps this comparison in plain ints.
            @Suppress("DEPRECATION")
            val installed = service.packageManager.getPackageInfo(service.packageName, 0).versionCode
            if (lastVersion > installed) RescheduleService.showUpdateNotification(service)
        } catch (e: Exception) {
            Sentry.captureException(e)
        }
    }

    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
        Sentry.captureException(throwable)
    }
}
