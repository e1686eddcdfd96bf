/*
 * Routes Retrofit results for simple endpoints to a PaymentCallback, and the mode chooses how the
 * body is checked. Modes 0, 1 and 4 pass the body on, mode 3 reads a health status, mode 2 saves
 * API URL lists, and any other mode expects a non-empty price list. Network failures in every mode
 * go to ApiClient.handleNetworkError. Modes 2 and 3 expect a raw ResponseBody and report HTTP
 * errors as onError(0, "") without handleErrorResponse, while the rest expect an ApiObject and
 * pass errors to handleErrorResponse with a request tag.
 */
package app.vpn.api

import android.content.Context
import com.google.gson.JsonParser
import com.lanriza.vpn.R
import com.lanriza.vpn.models.ApiObject
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.vpn.util.VpnHelpers

class ResponseCallback(val context: Context, val callback: PaymentCallback, val mode: Int) : Callback<Any> {

    /**
     * Same as the primary constructor, with callback and context given in the other order.
     */
    constructor(callback: PaymentCallback, context: Context, mode: Int) : this(context, callback, mode)

    override fun onFailure(call: Call<Any>, throwable: Throwable) {
        ApiClient.handleNetworkError(context, callback, throwable)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        when (mode) {
            0 -> {
                // The callback gets the whole ApiObject, not only its response field.
                if (response.isSuccessful && response.body() != null) {
                    callback.onSuccess(response.body())
                } else {
                    ApiClient.handleErrorResponse(context, "Disconnect", response, callback)
                }
            }
            1 -> {
                if (response.isSuccessful && response.body() != null) {
                    callback.onSuccess(response.body())
                } else {
                    ApiClient.handleErrorResponse(context, "Login", response, callback)
                }
            }
            3 -> {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        // string() reads the body stream to the end, so the ResponseBody handed to
                        // onSuccess below has already been read.
                        val serverStatus = (response.body() as ResponseBody).string()
                        val json = JSONObject(serverStatus)
                        // A case-sensitive substring test: a status of "up" passes, "UP" does not.
                        if (json.getString("status").contains("up")) {
                            callback.onSuccess(response.body())
                        } else {
                            // A down status and an HTTP failure both give code 0 with an empty
                            // message.
                            callback.onError(0, "")
                        }
                    } catch (e: Exception) {
                        val message = context.getString(R.string.toast_response_error) + ": " + e
                        callback.onError(0, message)
                    }
                } else {
                    callback.onError(0, "")
                }
            }
            4 -> {
                if (response.isSuccessful && response.body() != null) {
                    // Only the response field of the ApiObject is passed on.
                    val apiObject = response.body() as ApiObject?
                    callback.onSuccess(apiObject?.response)
                } else {
                    ApiClient.handleErrorResponse(context, "Locations", response, callback)
                }
            }
            2 -> {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        val jsonResponse = JsonParser.parseString((response.body() as ResponseBody).string()).asJsonObject
                        val coreApis: List<String> =
                            if (jsonResponse.has("api_core_urls")) {
                                val coreUrls = jsonResponse.getAsJsonArray("api_core_urls")
                                coreUrls.mapNotNull { it.asString?.takeIf { url -> url.isNotBlank() } }
                            } else {
                                emptyList()
                            }
                        // With an empty list saveCoreApis is not called, so nothing is written for
                        // core URLs.
                        if (coreApis.isNotEmpty()) {
                            VpnHelpers.saveCoreApis(context, coreApis)
                        }
                        val paymentApis: List<String> =
                            if (jsonResponse.has("api_payment_urls")) {
                                val paymentUrls = jsonResponse.getAsJsonArray("api_payment_urls")
                                paymentUrls.mapNotNull { it.asString?.takeIf { url -> url.isNotBlank() } }
                            } else {
                                emptyList()
                            }
                        if (paymentApis.isNotEmpty()) {
                            VpnHelpers.savePaymentApis(context, paymentApis)
                        }
                        // onSuccess runs even when neither list had entries.
                        callback.onSuccess(response.body())
                    } catch (e: Exception) {
                        val message = context.getString(R.string.toast_response_error) + ": " + e
                        callback.onError(0, message)
                    }
                } else {
                    callback.onError(0, "")
                }
            }
            else -> {
                if (response.isSuccessful && response.body() != null) {
                    val apiObject = response.body() as ApiObject?
                    var pricesList = apiObject?.response
                    // A null response or one that is not an ArrayList is reported like an empty one.
                    if ((pricesList as? ArrayList<*>).isNullOrEmpty()) {
                        val message = context.getString(R.string.toast_response_error)
                        callback.onError(0, message)
                    } else {
                        // Passes the response field, which is the list checked above.
                        callback.onSuccess(if (response.body() != null) (response.body() as ApiObject).response else null)
                    }
                } else {
                    ApiClient.handleErrorResponse(context, "Prices", response, callback)
                }
            }
        }
    }
}
