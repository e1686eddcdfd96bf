package testing

import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import app.vpn.api.ApiClient
import app.vpn.api.PaymentCallback
import app.vpn.api.SecureSettings
import backend.Backend
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests against the backend stand-in share: the stand-in, started for each test, looper waits and sign-in. */
abstract class WithBackend(private val step: Long = 300) {
    protected lateinit var backend: Backend

    /** The device's own id (ANDROID_ID), which this host doesn't give: set as a device has it. */
    protected val deviceId = "5c1f2a9e7b3d4e60"

    @Before
    fun startBackend() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
        backend = Backend.startHere()
    }

    @After
    fun stopBackend() = backend.stop()

    protected val app: Application = RuntimeEnvironment.getApplication()
    protected val session get() = SecureSettings(app)

    /** Takes the device's network away, as AppUtils.isOnline sees it; each test starts online. */
    protected fun goOffline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** Lets the main looper run [step] ms of its clock. */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))

    /** Lets the main looper run (answers arrive on it from OkHttp's threads) until [done] holds. */
    protected fun waitUntil(done: () -> Boolean) {
        // Wall-clock limit: idle() moves only the looper's fake clock, so without this a lost
        // answer would keep the loop going forever.
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // The real sleep gives OkHttp's threads time to deliver answers; idle() alone does not
            // wait for them.
            Thread.sleep(20)
            idle()
        }
    }

    private fun callback(then: () -> Unit) = object : PaymentCallback {
        override fun onSuccess(data: Any?) = then()
        // An error answer fails the test here instead of leaving done false until the timeout.
        override fun onError(code: Int, message: String) = throw AssertionError(message)
    }

    /** Signs in by device id as the start screens do; with [fetchUser], stores the user and subscription too. */
    protected fun signIn(fetchUser: Boolean = true) {
        var done = false
        // The subscription fetch starts only from the sign-in's success, so done means both calls
        // finished.
        ApiClient.loginById(app, callback { if (fetchUser) ApiClient.fetchSubscription(app, callback { done = true }) else done = true })
        waitUntil { done }
    }
}
