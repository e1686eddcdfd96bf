/*
 * Handles the Retrofit results of hardware-id login, the subscription fetch and the user info
 * fetch, writing what each returns into SecureSettings before telling the PaymentCallback. Network
 * failures go to ApiClient.handleNetworkError, HTTP errors go to handleErrorResponse with a
 * request tag, and any exception while reading the JSON is sent to Sentry and reported as onError
 * with code 0. Mode 0 does not finish on its own: it starts ApiClient.fetchUserEmail and leaves
 * the final callback to that chained request.
 */
package app.vpn.api

import android.content.Context
import com.lanriza.vpn.R
import com.lanriza.vpn.models.ApiObject
import app.binding.ViewBindingCallback
import io.sentry.Sentry
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.json.DataSerializer
import model.Subscription

/**
 * Mode 0 logs in by hardware id and chains a user info fetch, mode 1 stores the subscription, any
 * other mode stores the user email.
 */
class UserCallback(val session: SecureSettings, val context: Context, val callback: PaymentCallback, val mode: Int) : Callback<Any> {

    /**
     * Secondary constructor fixed to mode 1, the subscription fetch, with callback and context
     * swapped in position.
     */
    constructor(session: SecureSettings, callback: PaymentCallback, context: Context) : this(session, context, callback, 1)

    override fun onFailure(call: Call<Any>, throwable: Throwable) {
        ApiClient.handleNetworkError(context, callback, throwable)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        when (mode) {
            0 -> {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        // Clearing before the write keeps the new token; earlier session data is
                        // gone even if the token is missing and the catch runs.
                        session.clearAll()
                        val token = ApiClient.toJsonObject(if (response.body() != null) (response.body() as ApiObject).response else null).getString("token")
                        session.preferences().edit().putString("token", token).apply()
                        // onSuccess is not called here; ViewBindingCallback 9 carries the original
                        // response and mode 9 on to the user info fetch.
                        ApiClient.fetchUserEmail(context, ViewBindingCallback(callback, response, 9))
                    } catch (e: Exception) {
                        val message = context.getString(R.string.toast_response_error) + ": " + e
                        Sentry.captureException(e)
                        callback.onError(0, message)
                    }
                } else {
                    ApiClient.handleErrorResponse(context, "LoginById", response, callback)
                }
            }
            1 -> {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        // id, owner, type, expired and maxDevicesCount are required; a missing one
                        // throws JSONException before anything is written under data.
                        val jsonObject = ApiClient.toJsonObject(if (response.body() != null) (response.body() as ApiObject).response else null)
                        val subscriptionInfo = Subscription().apply {
                            id = jsonObject.getInt("id")
                            userId = jsonObject.getInt("owner")
                            type = jsonObject.getString("type")
                            expired = jsonObject.getString("expired")
                            setMaxDevices(jsonObject.getInt("maxDevicesCount"))
                            // Traffic fields are optional: a missing trafficLeft becomes 0 and a
                            // missing trafficMax becomes 2048.
                            trafficLeft = jsonObject.optInt("trafficLeft", 0)
                            trafficTotal = jsonObject.optInt("trafficMax", 2048)
                        }
                        // The serialized Subscription replaces whatever was stored under data.
                        session.preferences().edit().putString("data", DataSerializer.serialize(subscriptionInfo)).apply()
                        callback.onSuccess(if (response.body() != null) (response.body() as ApiObject).response else null)
                    } catch (e: Exception) {
                        val message = context.getString(R.string.toast_response_error) + ": " + e
                        Sentry.captureException(e)
                        callback.onError(0, message)
                    }
                } else {
                    ApiClient.handleErrorResponse(context, "Subscription", response, callback)
                }
            }
            else -> {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        val jsonObject = ApiClient.toJsonObject(if (response.body() != null) (response.body() as ApiObject).response else null)
                        // A response without email leaves the stored user unchanged but still
                        // counts as success.
                        if (jsonObject.has("email")) {
                            session.preferences().edit().putString("user", jsonObject.getString("email")).apply()
                        }
                        ApiClient.setSentryUser(context)
                        // Unlike mode 1, the callback gets the whole ApiObject.
                        callback.onSuccess(response.body())
                    } catch (e: Exception) {
                        val message = context.getString(R.string.toast_response_error) + ": " + e
                        Sentry.captureException(e)
                        callback.onError(0, message)
                    }
                } else {
                    ApiClient.handleErrorResponse(context, "UserInfo", response, callback)
                }
            }
        }
    }
}
