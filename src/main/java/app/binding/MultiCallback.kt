/*
 * Routes results of several unrelated requests to screens, with the integer kind choosing both how
 * target is cast and what onSuccess and onError do. As a Retrofit callback it expects target to be
 * another MultiCallback: onResponse and onFailure parse or report, then forward to that inner
 * instance, whose own kind picks the branch. Kind 2 drives an update prompt on a BaseActivity, 3
 * shows a leak check result, 4 updates traffic on a ConnectionFragment, and any other kind opens a
 * returned link from a SubscriptionFragment. A target of the wrong type for the kind throws a
 * ClassCastException.
 */
package app.binding

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.edit
import androidx.viewbinding.ViewBinding
import app.vpn.api.PaymentCallback
import app.vpn.api.SecureSettings
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.toast.Toaster
import com.lanriza.vpn.R
import com.lanriza.vpn.models.LeakCheckResult
import com.lanriza.vpn.ui.activities.CheckLeakActivity
import io.sentry.Sentry
import app.json.DataSerializer
import ui.listeners.BaseActivity
import ui.listeners.FinishAffinityClickListener
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.ui2.ConnectionFragment
import app.ui2.PremiumClickListener
import app.ui2.SubscriptionFragment
import app.widget.ActionRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The meaning of target depends on kind.
class MultiCallback(
    private val target: Any,
    private val kind: Int
) : Callback<ResponseBody>, PaymentCallback, ViewBinding {

    /**
     * Only works when target is a ProgressBar; any other target throws a ClassCastException here.
     */
    override fun getRoot(): View {
        return (target as ProgressBar)
    }

    /**
     * Kinds 2 and 4 ignore errors, kind 3 hides the footer and reveals the status text so the
     * screen leaves its loading state, and kind 0 or any unlisted kind shows the message as a
     * toast.
     */
    override fun onError(code: Int, messageText: String) {
        when (kind) {
            0 -> Toaster.show(messageText)
            2 -> {}
            3 -> {
                val activity: CheckLeakActivity = target as CheckLeakActivity
                activity.binding.footer.root.visibility = View.GONE
                activity.binding.statusText.visibility = View.VISIBLE
            }
            4 -> {
            }
            else -> Toaster.show(messageText)
        }
    }

    /**
     * A non-2xx status, an empty body or a body that fails to parse as LeakCheckResult each end in
     * the inner callback's onError with code 0.
     */
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        val callback: MultiCallback = target as MultiCallback

        val body: ResponseBody? = response.body()
        if (response.isSuccessful && body != null) {
            try {
                callback.onSuccess(
                    DataSerializer.fromJson(
                        body.string(),
                        LeakCheckResult::class.java
                    ) as LeakCheckResult
                )
                // Returning here keeps the fallback onError below for unsuccessful or bodiless
                // responses only.
                return
            } catch (e: Exception) {
                Sentry.captureException(e)
                callback.onError(0, "")
                return
            }
        }
        callback.onError(0, "")
    }

    /**
     * Network or conversion failures are sent to Sentry and forwarded as an error with code 0.
     */
    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
        Sentry.captureException(throwable)
        val callback: MultiCallback = target as MultiCallback
        callback.onError(0, "")
    }

    /**
     * The type of result depends on kind: a "minimum:latest" string for 2, a LeakCheckResult for
     * 3, an Int traffic value for 4 and a link string for the rest.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            2 -> {
                var baseActivity: BaseActivity =
                    target as BaseActivity
                // The flag is set before parsing, so it stays set even when the version string
                // throws below.
                baseActivity.fetched = true
                try {
                    // The version string has the form "minimum:latest".
                    var minVersion: Int = result.toString().split(":".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()[0].toInt()
                    // With "40:45", minVersion is 40 and latestVersion is 45. A missing part or a
                    // non-number throws, and the catch below then drops the update check without
                    // any message.
                    var latestVersion: Int = result.toString().split(":".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()[1].toInt()
                    // The installed versionCode is compared against both parts of the version
                    // string.
                    var installedVersion: Int =
                        baseActivity.packageManager.getPackageInfo(
                            baseActivity.packageName,
                            0
                        ).versionCode
                    // With "40:45" and installed 42, the dialog appears, can be dismissed because
                    // 42 >= 40, and uses update_dialog_text; with installed 38 it cannot be
                    // dismissed and uses update_dialog_subtitle.
                    if (latestVersion > installedVersion) {
                        var actionRunner: ActionRunner =
                            ActionRunner(baseActivity)
                        var cancelable: Boolean = installedVersion >= minVersion
                        val dialog: BottomSheetDialog = actionRunner.dialog
                        dialog.setCancelable(cancelable)
                        dialog.setCanceledOnTouchOutside(cancelable)
                        actionRunner.showUpdateDialog(
                            if (installedVersion < minVersion) R.string.update_dialog_subtitle else R.string.update_dialog_text,
                            FinishAffinityClickListener(installedVersion, minVersion, baseActivity)
                        )
                    }
                } catch (e2: Exception) {
                }
            }
            3 -> {
                val activity: CheckLeakActivity = target as CheckLeakActivity
                activity.binding.footer.root.visibility = View.GONE
                // A result is shown and saved only if it is successful and has at least one
                // source; anything else reveals the status text instead.
                if (result is LeakCheckResult && result.success && result.sources.size > 0) {
                    // The time of the check, as day.month.year hours:minutes in the device locale,
                    // is set before saving so the stored copy carries it.
                    result.datetime =
                        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
                    activity.showResult(result)
                    val prefs: SecureSettings =
                        activity.settings.value
                    // Stored as JSON under leak_check_result, replacing any earlier result.
                    prefs.sharedPreferences.edit {
                        putString(
                            "leak_check_result",
                            DataSerializer.toJson(result)
                        )
                    }
                } else {
                    activity.binding.statusText.visibility = View.VISIBLE
                }
            }
            4 -> {
                val fragment: ConnectionFragment = target as ConnectionFragment
                try {
                    // A value of -1 leaves the screen unchanged; a non-Int result or a missing
                    // subscription throws and is dropped by the catch.
                    if (result as Int != -1) {
                        fragment.updateTraffic((result as Int), fragment.session.subscription!!.trafficTotal)
                        fragment.session.subscription?.trafficLeft = result as Int
                    }
                } catch (e: Exception) {
                }
            }
            else -> {
                var fragment: SubscriptionFragment? =
                    target as SubscriptionFragment?
                try {
                    // The result string is opened as a URI with ACTION_VIEW; if no app can handle
                    // it, startActivity throws and the restart dialog is never shown.
                    var intent: Intent =
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(result.toString())
                        )
                    fragment!!.startActivity(intent)
                    val runner = ActionRunner(
                        fragment.requireContext()
                    )
                    runner.showRestartDialog(
                        fragment.requireActivity(), PremiumClickListener(fragment, 5)
                    )
                } catch (e: Exception) {
                }
            }
        }
    }
}
