package com.lanriza.vpn

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import backend.Backend
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command (see README; left out of `mvn test`): starts the backend stand-in, launches the
 * manifest's launcher activity as the host does, follows the screens it starts until one stays, and
 * prints what that screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // Runs the backend in this JVM. It is stopped only if the run reaches the end.
        val backend = Backend.startHere()
        // Set before the launcher starts, so startup reads the backend's host for both lists.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("api_core_urls" to backend.host(), "api_payment_urls" to backend.host()))
        val app = RuntimeEnvironment.getApplication()
        // The device's own id (ANDROID_ID), which a device has and this host doesn't give.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5c1f2a9e7b3d4e60")
        // The manifest's launcher intent. If there is none, the loop never runs and screen!!
        // throws.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen: Activity? = null
        while (intent != null) {
            println("[start] " + intent.component!!.className)
            screen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
            // Cleared so the wait below only ends on a new start from this screen.
            intent = null
            // Each screen gets 10 s. A screen that starts nothing within that time is the final
            // one.
            val end = System.currentTimeMillis() + 10000
            while (intent == null && System.currentTimeMillis() < end) {
                // The real-time sleep lets background work such as network calls progress. idleFor
                // then advances the main looper 100 ms.
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                // Starts without a component are taken off the queue and skipped.
                intent = shadowOf(app).nextStartedActivity?.takeIf { it.component != null }
            }
        }
        println("[screen] " + screen!!.javaClass.name)
        show(screen.window.decorView)
        backend.stop()
    }

    private fun show(view: View) {
        // A hidden view ends its whole subtree.
        if (!view.isShown) return
        // Button is a TextView, so buttons are printed here with their own mark. Blank texts are
        // skipped.
        if (view is TextView && view.text.isNotBlank()) println((if (view is Button) "  [button] " else "  ") + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
