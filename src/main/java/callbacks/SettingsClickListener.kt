package callbacks

import android.content.Intent
import android.view.View
import app.binding.ViewBindingCallback
import app.callbacks.ApiUrlConsumer
import app.callbacks.DeactivationCallback
import app.vpn.api.ApiClient
import app.widget.ActionRunner
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.PerAppProxyActivity
import com.lanriza.vpn.ui.activities.RoutingSettingsActivity
import com.lanriza.vpn.ui.activities.SettingsActivity
import retrofit2.Call

/**
 * The Kotlin settings screen's rows, by code: 0 API endpoint, 1 version, 2 deactivate all devices,
 * 3 delete the account, 4 logout, 11 per-app proxy, 12 routing rules; the back buttons (6, 9, 10)
 * and any other code close the screen.
 */
class SettingsClickListener(private val activity: SettingsActivity, private val code: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (code) {
            // The endpoint is checked with the server before ApiUrlConsumer saves it and restarts.
            0 -> ActionRunner(activity).showApiInput(ApiUrlConsumer(activity, 1))
            // The version is only shown.
            1 -> {}
            2 -> ActionRunner(activity).showConfirmDialog(R.string.settings_deactivate_confirm) {
                activity.showLoading()
                val call = ApiClient.getApiService(activity).disconnectAll(activity.session.getToken())
                (call as Call<Any?>).enqueue(ViewBindingCallback(DeactivationCallback(activity, 8), activity, 8))
            }
            3 -> ActionRunner(activity).apply { useRedButtons = true }.showYesNoDialog(R.string.settings_delete_confirm) {
                activity.showLoading()
                val call = ApiClient.getApiService(activity).deleteAccount(activity.session.getToken())
                (call as Call<Any?>).enqueue(ViewBindingCallback(DeactivationCallback(activity, 7), activity, 7))
            }
            4 -> activity.logout()
            11 -> activity.startActivity(Intent(activity, PerAppProxyActivity::class.java))
            12 -> activity.startActivity(Intent(activity, RoutingSettingsActivity::class.java))
            else -> activity.finish()
        }
    }
}
