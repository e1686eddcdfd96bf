/*
 * Builds binding and callback objects whose members all switch on kind, casting target and extra
 * to the types that variant expects. The two factories in the companion object check for one
 * required child view and wrap the layout root. Retrofit calls onResponse or onFailure; each
 * branch parses or checks the body, may store values in SharedPreferences or MMKV, and then calls
 * onSuccess or onError on the wrapped callback, or hands the response to ApiClient. The
 * PaymentCallback methods onSuccess and onError either forward a result, clear settings and
 * restart the task, or open ApiActivity.
 */
package app.binding

import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.SharedPreferences
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.callbacks.DeactivationCallback
import app.callbacks.StartupCallback
import app.callbacks.StartupStepCallback
import app.vpn.api.ApiClient
import app.vpn.api.PaymentCallback
import app.vpn.api.SecureSettings
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.lanriza.vpn.R
import com.lanriza.vpn.models.ApiObject
import com.lanriza.vpn.ui.activities.ApiActivity
import com.lanriza.vpn.ui.activities.StartActivity
import com.tencent.mmkv.MMKV
import eightbitlab.com.blurview.BlurView
import io.sentry.Sentry
import io.sentry.SentryLevel
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ui.listeners.BaseActivity

/**
 * One class serves as a view binding for several layouts and as a Retrofit/payment callback for
 * several API calls; kind picks the variant, and target and extra hold whatever objects that
 * variant casts them to, so a wrong pairing fails with ClassCastException at dispatch time, not at
 * construction.
 */
class ViewBindingCallback : ViewBinding, Callback<Any?>, PaymentCallback {
    /**
     * The object each branch casts first: the layout root for bindings, the callback to notify for
     * most network kinds, a StartActivity for kind 13 and for the default branches of onSuccess
     * and onError, and a SecureSettings for kind 16.
     */
    @JvmField
    val target: Any

    /**
     * The second object: the required child view for bindings, the Context or activity used for
     * errors for most network kinds, the StartupStepCallback for kind 13, a Response for kind 9 in
     * onError, and a String in the default branch of onSuccess.
     */
    @JvmField
    val extra: Any

    // Selects which view binding or callback variant this instance acts as
    @JvmField
    val kind: Int

    /**
     * Each factory throws NullPointerException naming the missing resource when the child is
     * absent, and ClassCastException when the root is not the expected layout type.
     */
    companion object {
        @JvmStatic
        fun bindBlurView(@NonNull view: View): ViewBindingCallback {
            val id: Int = R.id.edit_text
            // findChildViewById searches the descendants of view for the id and returns null when
            // none has it.
            val edit_text: EditText? = ViewBindings.findChildViewById(view, id)
            if (edit_text == null) {
                // getResourceName gives the full resource name, so the message names the view
                // exactly rather than showing a bare integer id.
                val missingId: String = view.getResources().getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }
            // Kind 2 makes getRoot cast target as BlurView, matching the root passed here.
            return ViewBindingCallback(view as BlurView, edit_text, 2)
        }

        @JvmStatic
        fun bindProgressWorkload(@NonNull view: View): ViewBindingCallback {
            val id: Int = R.id.progress_workload
            val progress_workload: CircularProgressBar? = ViewBindings.findChildViewById(view, id)
            if (progress_workload == null) {
                val missingId: String = view.getResources().getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }
            // Kind 3 pairs with the FrameLayout cast in getRoot.
            return ViewBindingCallback(view as FrameLayout, progress_workload, 3)
        }
    }

    // A code row's digit field (extra).
    val input: EditText get() = extra as EditText

    /**
     * Nothing here checks kind against the types passed in, and all three fields are vals, so an
     * instance keeps its variant for its whole life.
     */
    constructor(@NonNull target: Any, @NonNull extra: Any, kind: Int) {
        this.kind = kind
        this.target = target
        this.extra = extra
    }

    @NonNull
    public override fun getRoot(): View {
        // Kinds 0 to 4 each name a layout type, and any other kind, including the network kinds,
        // falls to the RelativeLayout cast, so getRoot throws on a callback instance unless its
        // target happens to be a RelativeLayout.
        return when (kind) {
            0 -> target as Toolbar
            1 -> target as ConstraintLayout
            2 -> target as BlurView
            3 -> target as FrameLayout
            4 -> target as LinearLayout
            else -> target as RelativeLayout
        }
    }

    /**
     * The code argument is ignored in every branch. Only the default branch uses messageText,
     * passing it as the API_RESPONSE extra of an ApiActivity started from the StartActivity in
     * target.
     */
    public override fun onError(code: Int, messageText: String) {
        when (kind) {
            // With kind 9 an error is still forwarded as onSuccess, using the body of the
            // Response held in extra; code and messageText are ignored.
            9 -> (target as PaymentCallback).onSuccess((((extra as Response<*>).body()) as ApiObject?)?.response)
            // With kind 16, success and error take the same path: settings are cleared and the
            // task restarts at StartActivity.
            16 -> {
                (target as SecureSettings).clearAll()
                val activity: BaseActivity = extra as BaseActivity
                // NEW_TASK together with CLEAR_TASK removes every activity already in the task
                // before StartActivity opens, so Back cannot return to screens from before the
                // reset. The application context only names the component here, because the
                // activity itself starts the Intent.
                activity.startActivity(Intent(activity.getApplicationContext(), StartActivity::class.java).addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK))
                activity.finish()
            }
            else -> (target as StartActivity).startActivity(Intent((target as StartActivity), ApiActivity::class.java).putExtra("API_RESPONSE", messageText))
        }
    }

    /**
     * Every kind ends in ApiClient.handleNetworkError with a context and a callback. Branches
     * differ only in which field holds which object and in the static types, which pick the
     * overload. Kinds 6 and the default branch match, as do 7 with 8 and 10 with 14.
     */
    public override fun onFailure(@NonNull call: Call<Any?>, @NonNull throwable: Throwable) {
        when (kind) {
            6 -> {
                ApiClient.handleNetworkError(extra as Context, target as MultiCallback, throwable)
                return
            }
            7 -> {
                ApiClient.handleNetworkError(extra as Context, target as DeactivationCallback, throwable)
                return
            }
            8 -> {
                ApiClient.handleNetworkError(extra as Context, target as DeactivationCallback, throwable)
                return
            }
            10 -> {
                ApiClient.handleNetworkError(extra as StartActivity, target as StartupCallback, throwable)
                return
            }
            11 -> {
                ApiClient.handleNetworkError(extra as BaseActivity, target as MultiCallback, throwable)
                return
            }
            12 -> {
                ApiClient.handleNetworkError(extra as StartActivity, target as StartupStepCallback, throwable)
                return
            }
            13 -> {
                // Kind 13 swaps the roles: target is the activity and extra the callback, the same
                // layout onResponse uses for this kind.
                ApiClient.handleNetworkError(target as StartActivity, extra as StartupStepCallback, throwable)
                return
            }
            14 -> {
                ApiClient.handleNetworkError(extra as StartActivity, target as StartupCallback, throwable)
                return
            }
            else -> {
                // Any kind value not listed above, including unknown ones, is handled as a
                // MultiCallback with a Context in extra.
                ApiClient.handleNetworkError(extra as Context, target as MultiCallback, throwable)
                return
            }
        }
    }

    /**
     * Each branch first needs a 2xx status and a non-null body. Otherwise it calls
     * ApiClient.handleErrorResponse with a label for the request, except kind 10, which logs to
     * Sentry itself. Parse errors go to Sentry and become onError(0, message), except in the
     * default branch.
     */
    public override fun onResponse(@NonNull call: Call<Any?>, @NonNull response: Response<Any?>) {
        when (kind) {
            6 -> {
                if (response.isSuccessful() && response.body() != null) {
                    (target as MultiCallback).onSuccess((((response.body()) as ApiObject?)?.response))
                } else {
                    // The label, such as "CreatePayment", is the only thing that tells the shared
                    // error handler which request failed.
                    ApiClient.handleErrorResponse(extra as Context, "CreatePayment", response, target as MultiCallback)
                }
                return
            }
            7 -> {
                if (response.isSuccessful() && response.body() != null) {
                    (target as DeactivationCallback).onSuccess((((response.body()) as ApiObject?)?.response))
                } else {
                    ApiClient.handleErrorResponse(extra as Context, "Delete", response, target as DeactivationCallback)
                }
                return
            }
            8 -> {
                // Unlike kinds 6 and 7, kind 8 passes the whole body to onSuccess instead of
                // taking the response field out of an ApiObject.
                if (response.isSuccessful() && response.body() != null) {
                    (target as DeactivationCallback).onSuccess((response.body()))
                } else {
                    ApiClient.handleErrorResponse(extra as Context, "DisconnectAll", response, target as DeactivationCallback)
                }
                return
            }
            10 -> {
                val callback: StartupCallback = target as StartupCallback
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // Here the body must be an OkHttp ResponseBody, read as text once by
                        // string(). The status is compared without regard to case, so
                        // {"status":"UP"} calls onSuccess and {"status":"down"} calls onError(0,
                        // ""). A missing status throws JSONException, which the catch below
                        // handles.
                        val status: String = JSONObject((response.body()!! as ResponseBody).string()).getString("status")
                        if (status.equals("up", true)) {
                            callback.onSuccess((response.body()))
                        } else {
                            callback.onError(0, "")
                        }
                    } catch (e: Exception) {
                        // The message is the localized error text, then ": ", then the exception's
                        // toString, for example "<text>: org.json.JSONException: ...".
                        val error: String = (extra as StartActivity).getString(R.string.toast_response_error).plus(": ").plus(e)
                        Sentry.captureException(e)
                        callback.onError(0, error)
                    }
                } else {
                    // For a 503 this logs "ApiErrorResponse | ApiStatus | 503" as a warning, and
                    // the callback gets an empty message.
                    Sentry.captureMessage("ApiErrorResponse | ".plus("ApiStatus | ".plus(response.code())), SentryLevel.WARNING)
                    callback.onError(0, "")
                }
                return
            }
            11 -> {
                val context: BaseActivity = extra as BaseActivity
                val callback: MultiCallback = target as MultiCallback
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // getAsJsonObject throws when the body is valid JSON but not an object,
                        // for example an array, and the catch below turns that into onError.
                        val jsonObject: JsonObject = JsonParser.parseString((response.body() as ResponseBody?)?.string()).getAsJsonObject()
                        val accountUrlEl: JsonElement? = jsonObject.get("account_url")
                        if (accountUrlEl != null) {
                            // A missing or blank account_url leaves any stored api_account_url
                            // unchanged, and support_url below follows the same rule.
                            val accountUrl: String? = accountUrlEl.getAsString()
                            if (accountUrl != null) {
                                if (!accountUrl.isBlank()) {
                                    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                                    val editor: SharedPreferences.Editor = prefs.edit()
                                    editor.putString("api_account_url", accountUrl)
                                    // apply saves to disk in the background, so onSuccess may run
                                    // before the write is on disk, although reads through the same
                                    // preferences already see the new value.
                                    editor.apply()
                                }
                            }
                        }
                        val supportUrlEl: JsonElement? = jsonObject.get("support_url")
                        if (supportUrlEl != null) {
                            val supportUrl: String? = supportUrlEl.getAsString()
                            if (supportUrl != null) {
                                if (!supportUrl.isBlank()) {
                                    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                                    val editor: SharedPreferences.Editor = prefs.edit()
                                    editor.putString("api_support_url", supportUrl)
                                    editor.apply()
                                }
                            }
                        }
                        val minVer: JsonElement? = jsonObject.get("min_version")
                        val lastVer: JsonElement? = jsonObject.get("last_version")
                        // JsonElement.toString gives JSON text and a null element prints as
                        // "null". So min_version 5 with last_version 7 gives "5:7", string
                        // versions keep their quotes, as in "\"1.2\":\"1.3\"", and missing fields
                        // give "null:null".
                        callback.onSuccess(minVer.toString().plus(":").plus(lastVer))
                    } catch (e: Exception) {
                        val error: String = context.getString(R.string.toast_response_error).plus(": ").plus(e)
                        Sentry.captureException(e)
                        callback.onError(0, error)
                    }
                } else {
                    ApiClient.handleErrorResponse(context, "AppUpdate", response, callback)
                }
                return
            }
            12 -> {
                val callback: StartupStepCallback = target as StartupStepCallback
                val context: StartActivity = extra as StartActivity
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        val mmkv: MMKV = MMKV.mmkvWithID("SETTING", 2)
                        // The three values are written one after another, so if "length" is
                        // missing, "packets" is already stored before getString throws and the
                        // callback gets onError.
                        val innerData: JSONObject = ApiClient.toJsonObject((((response.body()) as ApiObject?)?.response))
                        mmkv.encode("pref_fragment_packets", innerData.getString("packets"))
                        mmkv.encode("pref_fragment_length", innerData.getString("length"))
                        mmkv.encode("pref_fragment_interval", innerData.getString("interval"))
                        callback.onSuccess((((response.body()) as ApiObject?)?.response))
                    } catch (e: Exception) {
                        val error: String = context.getString(R.string.toast_response_error).plus(": ").plus(e)
                        Sentry.captureException(e)
                        callback.onError(0, error)
                    }
                } else {
                    ApiClient.handleErrorResponse(context, "Fragmentation", response, callback)
                }
                return
            }
            13 -> {
                val context: StartActivity = target as StartActivity
                val callback: StartupStepCallback = extra as StartupStepCallback
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        val jsonObject: JSONObject = ApiClient.toJsonObject((((response.body()) as ApiObject?)?.response))
                        // Keys that are missing are skipped and not treated as errors. Unlike kind
                        // 11, values present here are stored even when blank.
                        if (jsonObject.has("support")) {
                            val support: String = jsonObject.getString("support")
                            // The edit extension applies its changes with apply, not commit,
                            // unless told otherwise.
                            PreferenceManager.getDefaultSharedPreferences(context).edit { putString("api_support_url", support) }
                        }
                        if (jsonObject.has("cabinet")) {
                            val cabinet: String = jsonObject.getString("cabinet")
                            PreferenceManager.getDefaultSharedPreferences(context).edit { putString("api_account_url", cabinet) }
                        }
                        callback.onSuccess((((response.body()) as ApiObject?)?.response))
                    } catch (e: Exception) {
                        val error: String = context.getString(R.string.toast_response_error).plus(": ").plus(e)
                        Sentry.captureException(e)
                        callback.onError(0, error)
                    }
                } else {
                    ApiClient.handleErrorResponse(context, "Links", response, callback)
                }
                return
            }
            14 -> {
                val context: StartActivity = extra as StartActivity
                val callback: StartupCallback = target as StartupCallback
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        val mmkv: MMKV = MMKV.mmkvWithID("SETTING", 2)
                        val innerData: JSONObject = ApiClient.toJsonObject((((response.body()) as ApiObject?)?.response))
                        // getInt throws if concurrency or xudpConcurrency is missing or not
                        // numeric. The first two settings are stored as ints and the third as a
                        // string.
                        mmkv.encode("pref_mux_concurency", innerData.getInt("concurrency"))
                        mmkv.encode("pref_mux_xudp_concurency", innerData.getInt("xudpConcurrency"))
                        mmkv.encode("pref_mux_xudp_quic", innerData.getString("xudpProxyUDP443"))
                        callback.onSuccess((((response.body()) as ApiObject?)?.response))
                    } catch (e: Exception) {
                        val error: String = context.getString(R.string.toast_response_error).plus(": ").plus(e)
                        Sentry.captureException(e)
                        callback.onError(0, error)
                    }
                } else {
                    ApiClient.handleErrorResponse(context, "Mux", response, callback)
                }
                return
            }
            else -> {
                // The default branch handles traffic: optInt gives -1 when traffic_left is missing
                // or cannot become an int, and a parse failure also gives -1. So a 2xx response
                // never reaches onError here, and -1 is how callers see that the value is unknown.
                val context: Context = extra as Context
                val callback: MultiCallback = target as MultiCallback
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        val responseJson: JSONObject = ApiClient.toJsonObject((((response.body()) as ApiObject?)?.response))
                        callback.onSuccess(responseJson.optInt("traffic_left", -1))
                    } catch (e: Exception) {
                        callback.onSuccess(-1)
                    }
                } else {
                    ApiClient.handleErrorResponse(context, "Traffic", response, callback)
                }
                return
            }
        }
    }

    /**
     * Kind 9 forwards response unchanged. The default branch ignores response and opens
     * ApiActivity with the String held in extra, which fails with ClassCastException if extra
     * holds anything else.
     */
    public override fun onSuccess(@Nullable response: Any?) {
        when (kind) {
            9 -> (target as PaymentCallback).onSuccess(response)
            // This matches the kind 16 branch of onError, so both outcomes clear settings and
            // restart at StartActivity.
            16 -> {
                (target as SecureSettings).clearAll()
                val activity: BaseActivity = extra as BaseActivity
                activity.startActivity(Intent(activity.getApplicationContext(), StartActivity::class.java).addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK))
                activity.finish()
            }
            else -> (target as StartActivity).startActivity(Intent((target as StartActivity), ApiActivity::class.java).putExtra("API_RESPONSE", extra as String))
        }
    }
}
