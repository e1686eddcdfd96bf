package app.callbacks

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.lanriza.vpn.ui.activities.StartActivity

/**
 * Keeps the splash on screen for a moment, which also lets the remote lists arrive, then starts
 * the startup checks.
 */
class SplashDelayThread(val activity: Activity) : Runnable {
    override fun run() {
        // The Java launcher of the other version routes by the stored credentials instead.
        Handler(Looper.getMainLooper()).postDelayed({
            // The helpers used here start activities, so this call depends on that UI-thread
            // posting.
            if (activity is StartActivity) StartActivity.fetchConfig(activity)
            else com.lanriza.vpn.StartActivity.routeToNextScreen(activity as com.lanriza.vpn.StartActivity)
        }, 1000L)
    }
}
