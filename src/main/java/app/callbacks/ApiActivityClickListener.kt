/*
 * Dispatches taps on the API screen by mode. Mode 0 restarts at StartActivity with the
 * GENERAL_ENTER extra, and mode 1 opens an address prompt whose answer goes to ApiUrlConsumer mode
 * 0. Mode 2 opens a fixed web page, and any other mode opens a support link taken from
 * preferences.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.preference.PreferenceManager

import com.lanriza.vpn.ui.activities.ApiActivity
import com.lanriza.vpn.ui.activities.StartActivity

import app.widget.ActionRunner

class ApiActivityClickListener(
    val activity: ApiActivity,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        with(activity) {
            when (mode) {
                0 -> {
                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so StartActivity
                    // becomes the task root; finish() then closes this screen as well.
                    startActivity(Intent(applicationContext, StartActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("GENERAL_ENTER", true))
                    finish()
                }
                1 -> {
                    (ActionRunner(this)).showApiInput(ApiUrlConsumer(this, 0))
                }
                2 -> {
                    // An exception from startActivity, for example when no app can view the link,
                    // is swallowed, so the tap does nothing.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example")))
                    } catch (e: Exception) {}
                }
                else -> {
                    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                    // getString uses its default only when the key is missing, so the takeIf
                    // fallback also replaces a stored empty or blank value with the built-in link.
                    val url = preferences.getString("api_support_url", "https://t.me/example_support").takeIf { !it.isNullOrBlank() } ?: "https://t.me/example_support"
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
