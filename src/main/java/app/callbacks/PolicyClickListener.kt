package app.callbacks

import android.content.Intent
import android.net.Uri
import android.view.View
import app.utils.AppUtils
import com.lanriza.vpn.ui.activities.InitialActivity
import com.lanriza.vpn.ui.activities.PolicyActivity

class PolicyClickListener(val activity: PolicyActivity, val screenType: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Types 1 and 4 both open the privacy page, and 2 and 5 both open the terms page; 0 and
        // any unknown type close the screen.
        when (screenType) {
            0 -> {
                activity.finish()
            }
            1 -> {
                // startActivity throws ActivityNotFoundException when no app can handle the link,
                // so the tap is ignored instead of crashing.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/privacy")))
                } catch (e: Exception) {
                    // no app available to open the link
                }
            }
            2 -> {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/terms")))
                } catch (e: Exception) {
                    // no app available to open the link
                }
            }
            3, 6 -> {
                // This start has no try because it names an in-app activity; the policy screen
                // stays open beneath it. Continuing accepts the policy, so the next launch skips it.
                AppUtils.setPolicyAccepted(activity)
                activity.startActivity(Intent(activity, InitialActivity::class.java))
            }
            4 -> {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/privacy")))
                } catch (e: Exception) {
                    // no app available to open the link
                }
            }
            5 -> {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/terms")))
                } catch (e: Exception) {
                    // no app available to open the link
                }
            }
            else -> {
                activity.finish()
            }
        }
    }
}
