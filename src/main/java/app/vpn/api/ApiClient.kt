package app.vpn.api

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.binding.ToolbarBinding
import app.ui2.ErrorCallback
import app.vpn.tasks.ResultCallback
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lanriza.vpn.R
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.protocol.User
import network.ApiEndpoints
import network.ApiService
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the backend service for the saved endpoint and enqueues each request with the callback
 * mode that reads its answer. Server errors reach onError as the R.string id of their code.
 */
object ApiClient {

    // The "code" of an error answer, as the backend sends it, and the string the app shows for it.
    private val errorStrings = mapOf(
        "GET_ID" to R.string.error_get_id,
        "EMAIL_CODE_SENDED" to R.string.error_email_code_sended,
        "EMAIL_ALREADY_SET" to R.string.error_email_already_set,
        "INVALID_CODE" to R.string.error_invalid_code,
        "MAX_DEVICES" to R.string.error_max_devices,
        "ACCESS_DENIED" to R.string.error_access_denied,
        "TRAFFIC_END" to R.string.error_traffic_end
    )

    /** The endpoint the user saved, else the first of the remote list, else the built-in one. */
    private fun baseUrl(context: Context): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getString("api", null)?.takeIf { it.isNotBlank() }
            ?: prefs.getString("api_core_urls", null)?.split("|")?.firstOrNull { it.isNotBlank() }
            ?: ApiEndpoints.primaryEndpoints[0]
    }

    // Answers are delivered on the main thread, where the callbacks touch views.
    private fun create(context: Context, baseUrl: String): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .callbackExecutor(ContextCompat.getMainExecutor(context))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    // The app's callbacks are untyped, and Retrofit's Callback is invariant.
    @Suppress("UNCHECKED_CAST")
    private fun Call<*>.send(callback: Callback<*>) = (this as Call<Any?>).enqueue(callback as Callback<Any?>)

    /**
     * A new Retrofit for each call, so a changed endpoint applies from the next request on.
     */
    @JvmStatic
    fun getApiService(context: Context): ApiService = create(context, baseUrl(context))

    /** Asks https://host/api/ for its health; ResponseCallback 3 accepts a status that contains "up". */
    @JvmStatic
    fun checkServerUrl(context: Context, host: String, callback: PaymentCallback) {
        try {
            // Retrofit rejects a base URL that doesn't parse with IllegalArgumentException while
            // building, before any request goes out.
            create(context, "https://$host/api/").health.send(ResponseCallback(context, callback, 3))
        } catch (e: IllegalArgumentException) {
            // Typed text that makes no URL fails like an unreachable server.
            handleNetworkError(context, callback, e)
        }
    }

    @JvmStatic
    fun sendEmailCode(context: Context, email: String?, callback: PaymentCallback) {
        val body = JsonObject().apply { addProperty("email", email) }
        getApiService(context).authenticate(body).send(ResponseCallback(context, callback, 1))
    }

    /** Signs in by hardware id; UserCallback 0 stores the token and fetches the user. */
    @JvmStatic
    fun loginById(context: Context, callback: PaymentCallback) {
        val session = SecureSettings(context)
        // The hardware id is the only credential sent; the server keys the account to it.
        val body = JsonObject().apply { addProperty("hwid", session.deviceId) }
        getApiService(context).authHwid(body).send(UserCallback(session, context, callback, 0))
    }

    @JvmStatic
    fun registerByHardwareId(context: Context, callback: PaymentCallback) = loginById(context, callback)

    @JvmStatic
    fun registerByHardwareId(context: Context, callback: ResultCallback<Boolean, Exception>) =
        loginById(context, object : PaymentCallback {
            // Adapts to ResultCallback: success carries only true, and on failure the code is
            // dropped and only the message is kept.
            override fun onSuccess(data: Any?) = callback.onSuccess(true)
            override fun onError(code: Int, message: String) = callback.onFailure(Exception(message))
        })

    /** Stores the subscription (UserCallback 1). */
    @JvmStatic
    fun fetchSubscription(context: Context, callback: PaymentCallback) {
        val session = SecureSettings(context)
        getApiService(context).getSubscription(session.token).send(UserCallback(session, context, callback, 1))
    }

    /** Stores the user's e-mail (UserCallback 2). */
    @JvmStatic
    fun fetchUserEmail(context: Context, callback: PaymentCallback) {
        val session = SecureSettings(context)
        getApiService(context).getUserInfo(session.token).send(UserCallback(session, context, callback, 2))
    }

    /** Fetches the locations offered for the chosen protocol (ResponseCallback 4). */
    @JvmStatic
    fun fetchLocations(context: Context, callback: PaymentCallback) {
        val session = SecureSettings(context)
        val body = JsonObject().apply { addProperty("protocol", session.protocol) }
        getApiService(context).getLocations(session.token, body).send(ResponseCallback(context, callback, 4))
    }

    /** Asks for a connection to the chosen location; ToolbarBinding reads the link. */
    @JvmStatic
    fun connect(context: Context, callback: ErrorCallback) {
        val session = SecureSettings(context)
        val body = JsonObject().apply {
            // Sent by id, or by name when the id is blank.
            addProperty("location", session.location?.let { it.id.ifBlank { it.name } })
            addProperty("protocol", session.protocol)
        }
        // ToolbarBinding goes straight to enqueue rather than through send.
        getApiService(context).connect(session.token, body).enqueue(ToolbarBinding(session, 4, callback, context))
    }

    @JvmStatic
    fun getTraffic(context: Context, callback: ResultCallback<JsonObject, String>) {
        val session = SecureSettings(context)
        getApiService(context).getTrafficLeft(session.token).send(ResponseCallback(context, object : PaymentCallback {
            // The answer must be a JSON object; asJsonObject throws on anything else.
            override fun onSuccess(data: Any?) = callback.onSuccess(Gson().toJsonTree(data).asJsonObject)
            // Only the message reaches the caller; the error code is dropped.
            override fun onError(code: Int, message: String) = callback.onFailure(message)
        }, 4))
    }

    /** Frees this device's place on the server (ResponseCallback 0). */
    @JvmStatic
    fun disconnect(context: Context, callback: PaymentCallback) {
        val session = SecureSettings(context)
        val body = JsonObject().apply { addProperty("hwid", session.deviceId) }
        getApiService(context).disconnect(session.token, body).send(ResponseCallback(context, callback, 0))
    }

    /** Tells the server this device leaves; the answer changes nothing here. */
    @JvmStatic
    fun logout(context: Context) = disconnect(context, object : PaymentCallback {
        // Both outcomes are ignored, so logout goes ahead whatever the server answers.
        override fun onSuccess(data: Any?) {}
        override fun onError(code: Int, message: String) {}
    })

    /** Names the device and e-mail in error reports; false when no session is stored. */
    @JvmStatic
    fun setSentryUser(context: Context): Boolean {
        val session = SecureSettings(context)
        // Later reports carry the device id and the stored e-mail, which is null before one is
        // fetched.
        Sentry.setUser(User().apply {
            id = session.deviceId
            email = session.user
        })
        // Either a token or an activation code ("key" in the same file) counts as a stored
        // session.
        return !session.token.isNullOrEmpty() || !session.sharedPreferences.getString("key", null).isNullOrEmpty()
    }

    /** The response of an answer, which Gson leaves as maps and lists, as a JSONObject. */
    @JvmStatic
    fun toJsonObject(data: Any?): JSONObject = JSONObject(data as? String ?: Gson().toJson(data))

    /** Reads the error answer {"code": …, "response": message}; 0 when it can't be read. */
    @JvmStatic
    fun handleErrorResponse(context: Context, tag: String, response: Response<*>, callback: PaymentCallback) {
        // Every error answer is reported with its tag and HTTP status, including answers with a
        // known code.
        Sentry.captureMessage("ApiErrorResponse | $tag | ${response.code()}", SentryLevel.WARNING)
        val error = try {
            // A missing body or text that isn't JSON lands in the catch; the body can be read only
            // once.
            JSONObject(response.errorBody()!!.string())
        } catch (e: Exception) {
            callback.onError(0, context.getString(R.string.toast_response_error))
            return
        }
        // An unknown or missing code becomes 0, and the server's own text is shown instead.
        val code = errorStrings[error.optString("code")] ?: 0
        val message = if (code != 0) context.getString(code) else error.optString("response")
        // A blank message, e.g. {"code":"X"} with no "response", falls back to the generic error.
        callback.onError(code, message.ifBlank { context.getString(R.string.toast_response_error) })
    }

    @JvmStatic
    fun handleNetworkError(context: Context, callback: PaymentCallback, throwable: Throwable) {
        // A network failure always reaches onError with code 0 and a generic notice; the cause
        // goes only to Sentry.
        Sentry.captureException(throwable)
        callback.onError(0, context.getString(R.string.toast_connection_error_notice))
    }
}
