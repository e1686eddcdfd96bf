/*
 * Handles taps on the connection screen's controls, choosing what to do from the action number it
 * was built with. The actions open the locations or subscription screens, start or stop the VPN
 * through the fragment, or, for any unlisted number, pick between the subscription screen and the
 * main activity's diamond tab. Connecting first calls VpnService.prepare and, when an intent comes
 * back, sends it through the fragment's launcher.
 */
package app.ui2

import android.content.Intent
import android.net.VpnService
import android.view.View
import com.google.android.play.core.review.ReviewManagerFactory
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.MainLocationsActivity
import com.lanriza.vpn.ui.activities.SubscriptionActivity
import app.utils.AppUtils

class ActionClickListener(
    val fragment: ConnectionFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                fragment.startActivity(Intent(fragment.requireContext(), MainLocationsActivity::class.java))
            }
            1 -> {
                fragment.startActivity(Intent(fragment.requireContext(), SubscriptionActivity::class.java))
            }
            2 -> {
                fragment.startActivity(Intent(fragment.requireContext(), SubscriptionActivity::class.java))
            }
            3 -> {
                // A non-null intent means the VPN permission still has to be granted
                val intent = VpnService.prepare(fragment.requireContext())
                if (intent == null) {
                    if (fragment.session.getSubscription()?.isActive() == true ||
                        fragment.session.getSubscription()?.isValid() == true) {
                        fragment.connect()
                    } else {
                        fragment.connect()
                    }
                } else {
                    // On this path the listener itself does not call connect; what follows the
                    // permission result is up to the fragment's launcher.
                    fragment.launcher.launch(intent)
                }
            }
            4 -> {
                // The disconnect is issued before the review request starts, so the review flow
                // never holds it up.
                fragment.disconnect()

                // The review flow is only requested after disconnecting; a failed request, or one
                // that ends after the screen has gone, is silently ignored.
                val manager = ReviewManagerFactory.create(fragment.requireContext())
                manager.requestReviewFlow().addOnCompleteListener { task ->
                    if (task.isSuccessful && fragment.isAdded) {
                        manager.launchReviewFlow(fragment.requireActivity(), task.result)
                    }
                }
            }
            else -> {
                // Any action other than 0 to 4 lands here, such as the 5 that ErrorCallback
                // passes. Subscribed users go to the subscription screen. Everyone else is sent to
                // the diamond tab, which requires the host activity to be a MainActivity.
                if (AppUtils.isSubscribed(fragment.requireContext())) {
                    fragment.startActivity(Intent(fragment.requireContext(), SubscriptionActivity::class.java))
                } else {
                    (fragment.requireActivity() as MainActivity).selectDiamondTab()
                }
            }
        }
    }
}
