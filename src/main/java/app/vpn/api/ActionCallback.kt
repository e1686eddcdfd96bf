/*
 * Turns Retrofit responses for key login, email confirmation and email saving into session writes
 * and callback calls, and also serves as the PaymentCallback that restores the settings save
 * button. The numeric mode decides which objects the four untyped fields hold, so each branch
 * casts them back, and a constructor that does not match the mode ends in a ClassCastException at
 * the first cast. Network failures in every mode go to ApiClient.handleNetworkError, and failed
 * HTTP responses go to ApiClient.handleErrorResponse with a tag naming the request. Successful
 * key-login and confirmation responses clear the session before storing the new token and data,
 * then call onSuccess.
 */
package app.vpn.api

import android.content.Context
import android.view.View
import android.widget.Button
import app.callbacks.AuthCodeResultCallback
import app.callbacks.StartupCallback
import com.lanriza.vpn.R
import com.lanriza.vpn.models.ApiObject
import com.lanriza.vpn.models.Location
import io.sentry.Sentry
import java.util.function.Consumer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.json.DataSerializer
import model.Subscription
import app.widget.SaveCallback
import app.widget.ActionRunner

class ActionCallback : Callback<Any>, PaymentCallback {

    // Mode 3 is the settings save button; the other modes are network responses.
    val mode: Int
    /**
     * Holds the SecureSettings in the network modes and the save Button in mode 3.
     */
    val target: Any
    /**
     * The key token in mode 0, the email in the other network modes, and the value handed to the
     * consumer in mode 3.
     */
    val value: String
    val extra: Any
    val extraConsumer: Any

    /**
     * Mode 0: target is the session, extra the StartupCallback, extraConsumer the launcher activity.
     * Mode 1: extra is an AuthCodeResultCallback and extraConsumer a Context. Other modes: extra
     * is the Context and extraConsumer a SaveCallback.
     */
    constructor(target: SecureSettings, value: String, extra: Any, extraConsumer: Any, mode: Int) {
        this.mode = mode
        this.target = target
        this.value = value
        this.extra = extra
        this.extraConsumer = extraConsumer
    }

    /**
     * Builds the mode 3 instance used as a PaymentCallback; value is what the consumer receives
     * once the save succeeds.
     */
    constructor(target: Button, extra: ActionRunner, extraConsumer: Consumer<*>, value: String) {
        this.mode = 3
        this.target = target
        this.extra = extra
        this.extraConsumer = extraConsumer
        this.value = value
    }

    /**
     * Works only on mode 3 instances, since target is cast to Button. It re-enables the button,
     * restores its label and shows the message layout inside the ActionRunner's dialog, which
     * stays open. The code and messageText are not used.
     */
    override fun onError(code: Int, messageText: String) {
        val saveButton = target as Button
        saveButton.isEnabled = true

        val actionRunner = extra as ActionRunner
        saveButton.text = actionRunner.context.getString(R.string.settings_point_save)

        val messageLayout = actionRunner.dialog.findViewById<View>(R.id.layout_message)
        // The null check skips the message when the dialog has no such view.
        if (messageLayout != null) {
            messageLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Picks the error receiver by mode: modes 0 and 1 keep the callback in extra, while other
     * modes keep it in extraConsumer, matching the casts in onResponse.
     */
    override fun onFailure(call: Call<Any>, throwable: Throwable) {
        when (mode) {
            0 -> {
                val activity = extraConsumer as Context
                val callback = extra as StartupCallback
                ApiClient.handleNetworkError(activity, callback, throwable)
            }
            1 -> {
                val context = extraConsumer as Context
                val callback = extra as AuthCodeResultCallback
                ApiClient.handleNetworkError(context, callback, throwable)
            }
            else -> {
                val context = extra as Context
                val callback = extraConsumer as SaveCallback
                ApiClient.handleNetworkError(context, callback, throwable)
            }
        }
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        when (mode) {
            0 -> {
                val session = target as SecureSettings
                val token = value
                val callback = extra as StartupCallback
                val activity = extraConsumer as Context
                // A success code with an empty body goes down the error-response path.
                if (response.isSuccessful && response.body() != null) {
                    try {
                        // Clearing comes first so the key written next is not wiped; earlier
                        // session data is lost even if parsing below fails.
                        session.clearAll()
                        session.preferences().edit().putString("key", token).apply()
                        val subscriptionInfo = Subscription()
                        // botConfig, location, host, and either vlessAccessUrl or connection must
                        // all be present; a missing key throws JSONException and lands in the
                        // catch.
                        val jsonObject = ApiClient.toJsonObject((response.body() as ApiObject).response)
                        val botConfig = jsonObject.getJSONObject("botConfig")
                        val location = Location().apply {
                            name = jsonObject.getString("location")
                        }
                        session.location = location
                        subscriptionInfo.id = botConfig.getInt("id")
                        subscriptionInfo.userId = botConfig.getInt("tgId")
                        subscriptionInfo.type = "bot"
                        // Turns a date and time separated by a space into the T-separated ISO 8601
                        // form; every space in the string is replaced.
                        subscriptionInfo.expired = botConfig.getString("expired").replace(" ", "T")
                        session.preferences().edit().putString("data", DataSerializer.serialize(subscriptionInfo)).apply()
                        val host = jsonObject.getString("host")
                        session.setHost(host)
                        val vpn = botConfig.getString("vpn")
                        val protocol = VpnProtocol.Reality
                        // A substring check: any vpn value containing the Reality protocol string
                        // stores the VLESS URL and the protocol's own value, otherwise the raw
                        // connection string and the vpn text are stored.
                        if (vpn.contains(protocol.getValue())) {
                            val vlessAccessUrl = jsonObject.getString("vlessAccessUrl")
                            session.setConfig(vlessAccessUrl)
                            session.protocol = protocol.getValue()
                        } else {
                            val connection = jsonObject.getString("connection")
                            session.setConfig(connection)
                            session.protocol = vpn
                        }
                        callback.onSuccess(if (response.body() != null) (response.body() as ApiObject).response else null)
                    } catch (e: Exception) {
                        val message = activity.getString(R.string.toast_response_error) + ": " + e
                        Sentry.captureException(e)
                        callback.onError(0, message)
                    }
                } else {
                    ApiClient.handleErrorResponse(activity, "LoginByKey", response, callback)
                }
            }
            1 -> {
                val session = target as SecureSettings
                val email = value
                val callback = extra as AuthCodeResultCallback
                val context = extraConsumer as Context
                // Stores the token from the confirmation response and the email used to request
                // it; the callback then gets the whole ApiObject, not only its response field.
                if (response.isSuccessful && response.body() != null) {
                    try {
                        session.clearAll()
                        val token = ApiClient.toJsonObject(if (response.body() != null) (response.body() as ApiObject).response else null).getString("token")
                        session.preferences().edit().putString("token", token).apply()
                        session.preferences().edit().putString("user", email).apply()
                        callback.onSuccess(response.body())
                    } catch (e: Exception) {
                        val message = context.getString(R.string.toast_response_error) + ": " + e
                        Sentry.captureException(e)
                        callback.onError(0, message)
                    }
                } else {
                    ApiClient.handleErrorResponse(context, "LoginConfirm", response, callback)
                }
            }
            else -> {
                val callback = extraConsumer as SaveCallback
                val context = extra as Context
                // The email is written only after the server accepts it, and
                // ApiClient.setSentryUser runs after that write.
                if (response.isSuccessful && response.body() != null) {
                    val session = target as SecureSettings
                    val email = value
                    session.preferences().edit().putString("user", email).apply()
                    ApiClient.setSentryUser(context)
                    callback.onSuccess(response.body())
                } else {
                    ApiClient.handleErrorResponse(context, "UserEmail", response, callback)
                }
            }
        }
    }

    /**
     * Mode 3 success path: restores the button label, passes value to the consumer, then dismisses
     * the ActionRunner, so the consumer runs before the dialog closes.
     */
    override fun onSuccess(response: Any?) {
        val saveButton = target as Button
        saveButton.isEnabled = true

        val actionRunner = extra as ActionRunner
        saveButton.text = actionRunner.context.getString(R.string.settings_point_save)

        // The cast is unchecked, so the consumer must accept the String in value.
        val consumer = extraConsumer as Consumer<Any?>
        consumer.accept(value)

        actionRunner.dismiss()
    }
}
