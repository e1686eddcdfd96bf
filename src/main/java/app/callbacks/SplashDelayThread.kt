package app.callbacks

import android.os.Handler
import android.os.Looper
import com.lanriza.vpn.ui.activities.StartActivity

/**
 * Keeps the splash on screen for a moment, which also lets the remote lists arrive, then starts
 * the startup checks.
 */
class SplashDelayThread(val activity: StartActivity) : Runnable {
    override fun run() {
        Handler(Looper.getMainLooper()).postDelayed({ StartActivity.fetchConfig(activity) }, 1000L)
    }
}
