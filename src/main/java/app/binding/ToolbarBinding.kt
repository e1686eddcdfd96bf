/*
 * Plays two roles depending on how it is built: a view binding for a toolbar layout with a title
 * and a back button, and a Retrofit callback that reads a connection config response. The bind
 * factories find the two child views and store them in the context and callback fields, with kind
 * recording which layout was bound, while the many property aliases only cast those same fields.
 * For requests the fields hold the settings, a Context and an ErrorCallback instead, and
 * onResponse saves the location and host before handing the connection string on.
 */
package app.binding

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.vpn.api.ApiClient
import app.vpn.api.SecureSettings
import app.vpn.api.VpnProtocol
import com.lanriza.vpn.R
import com.lanriza.vpn.models.ApiObject
import com.omega_r.libs.OmegaCenterIconButton
import io.sentry.Sentry
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.ui2.ErrorCallback

// As a request callback, rootView holds the settings, context the Context and callback the ErrorCallback.
class ToolbarBinding(
    private val rootView: Any,
    private val kind: Int,
    val callback: Any,
    val context: Any
) : ViewBinding, Callback<ApiObject> {

    /**
     * The argument order is swapped, so the second parameter becomes the title and the third the
     * back button, under kind 3.
     */
    constructor(
        rootView: LinearLayout,
        context: TextView,
        callback: TextView
    ) : this(rootView, 3, callback, context)

    // The names the screens use for the three views: the toolbar (root), its title and its back button.
    val toolbar: Toolbar get() = rootView as Toolbar
    val bar: Toolbar get() = toolbar
    /**
     * Returns rootView uncast, so in the request role it is the settings object.
     */
    val session: Any get() = rootView
    val title: TextView get() = context as TextView
    val titleText: TextView get() = title
    val backButton: View get() = callback as View
    val navButton: View get() = backButton
    val backIcon: View get() = backButton

    // The Java settings screen reads these as fields.
    @JvmField val textTitle: Any = context
    @JvmField val imageBtnClose: Any = callback

    /**
     * Kinds 0 and 1 come from bind and bindWithImage and have a Toolbar root, kind 2 expects a
     * FrameLayout, and 3 or any other kind a LinearLayout.
     */
    override fun getRoot(): View {
        return when (kind) {
            0 -> (rootView as Toolbar)
            1 -> (rootView as Toolbar)
            2 -> (rootView as FrameLayout)
            else -> (rootView as LinearLayout)
        }
    }

    override fun onResponse(call: Call<ApiObject>, response: Response<ApiObject>) {
        // All three casts run before the status check, so a binding built in the view role fails
        // here with a ClassCastException.
        val prefs: SecureSettings = rootView as SecureSettings
        val context: Context = this.context as Context
        callback as ErrorCallback

        if (response.isSuccessful && response.body() != null) {
            try {
                val body: ApiObject = response.body()!!
                // A missing config, host or protocol throws into the catch, while a missing
                // location is saved as an empty string; the location is written before host is
                // read, so a response without a host still updates locationName.
                val jsonObjectResponse: JSONObject = ApiClient.toJsonObject(body.response)
                val configObject: JSONObject = jsonObjectResponse.getJSONObject("config")
                val locName: String = configObject.optString("location")
                prefs.sharedPreferences.edit { putString("locationName", locName) }
                val hostName: String = jsonObjectResponse.getString("host")
                prefs.sharedPreferences.edit { putString("host", hostName) }
                // Protocols containing the Reality value connect through vlessAccessUrl, and all
                // others through the connection field.
                if (configObject.getString("protocol")
                        .contains(VpnProtocol.Reality.value)
                ) {
                    callback.onSuccess(configObject.getString("vlessAccessUrl"))
                } else {
                    callback.onSuccess(configObject.getString("connection"))
                }
            } catch (e: Exception) {
                // The message is the localized error text followed by the exception's toString.
                val errMsg: String =
                    context.getString(R.string.toast_response_error) + ": " + e
                Sentry.captureException(e)
                callback.onError(0, errMsg)
            }
        } else {
            // Non-2xx or bodiless responses go to ApiClient under the label Connect.
            ApiClient.handleErrorResponse(context, "Connect", response, callback)
        }
    }

    override fun onFailure(call: Call<ApiObject>, throwable: Throwable) {
        ApiClient.handleNetworkError(context as Context, callback as ErrorCallback, throwable)
    }

    companion object {

        /**
         * Needs both btn_back as an OmegaCenterIconButton and text_title, otherwise it throws;
         * btn_back is checked first, so the exception names whichever required view is missing
         * first.
         */
        @JvmStatic
        fun bind(rootView: View): ToolbarBinding {
            val findViewById: OmegaCenterIconButton? =
                ViewBindings.findChildViewById<OmegaCenterIconButton>(rootView, R.id.btn_back)
            if (findViewById != null) {
                val findViewById2: TextView? =
                    ViewBindings.findChildViewById<TextView>(rootView, R.id.text_title)
                if (findViewById2 != null) {
                    return ToolbarBinding(
                        (rootView as Toolbar),
                        0,
                        findViewById,
                        findViewById2
                    )
                }
            }
            // If the button was found, the title must be the missing view.
            val resourceName: String =
                rootView.resources.getResourceName(if (findViewById != null) R.id.text_title else R.id.btn_back)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        /**
         * Same lookup as bind, but the back button may be any ImageView and the binding records
         * kind 1.
         */
        @JvmStatic
        fun bindWithImage(rootView: View): ToolbarBinding {
            val findViewById: ImageView? = ViewBindings.findChildViewById<ImageView>(rootView, R.id.btn_back)
            if (findViewById != null) {
                val findViewById2: TextView? =
                    ViewBindings.findChildViewById<TextView>(rootView, R.id.text_title)
                if (findViewById2 != null) {
                    return ToolbarBinding(
                        (rootView as Toolbar),
                        1,
                        findViewById,
                        findViewById2
                    )
                }
            }
            val resourceName: String =
                rootView.resources.getResourceName(if (findViewById != null) R.id.text_title else R.id.btn_back)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
