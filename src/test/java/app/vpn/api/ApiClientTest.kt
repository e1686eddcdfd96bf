/*
 * Drives ApiClient through real app screens and through direct calls against the test backend. It
 * covers connecting with Shadowsocks from the main screen, recovering from a refused or an
 * unreachable stored session at start, re-registering by hardware id, freeing a device place on
 * logout, and refusing an endpoint that is not a URL. The tests share the base class's app,
 * session and backend. Started screens and services are read from Robolectric's shadow queues,
 * where each read removes the intent it returns.
 */
package app.vpn.api

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.preference.PreferenceManager
import app.ui2.ConnectionFragment
import app.vpn.tasks.ResultCallback
import com.google.gson.JsonObject
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.ApiActivity
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.PolicyActivity
import com.lanriza.vpn.ui.activities.SettingsActivity
import com.lanriza.vpn.ui.activities.StartActivity
import com.lanriza.vpn.v2ray.service.V2RayVpnService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import testing.WithBackend

/** ApiClient's calls as the app joins them, against the backend stand-in: the ones no screen test reaches. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest : WithBackend(100) {
    /**
     * Writes the endpoint under the default preferences key "api" with commit, so the next
     * StartActivity reads the new value at once; a null url removes the key.
     */
    private fun setApi(url: String?) = PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api", url).commit()

    /** Waits until the app starts a screen or service of this class. */
    private fun awaitStarted(type: Class<*>, next: () -> Intent?) =
        waitUntil { generateSequence(next).any { it.component?.className == type.name } }

    /** Taps the main screen's switch, with the VPN permission given, and waits for the VPN service. */
    private fun connectFromMainScreen() {
        // A null prepare result makes VpnService.prepare report the permission as already given,
        // so the tap goes straight to starting the service.
        ShadowVpnService.setPrepareResult(null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the main-thread work posted during setup, so the fragments exist before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the main screen holds no ConnectionFragment or more than one.
        main.supportFragmentManager.fragments.filterIsInstance<ConnectionFragment>().single().binding.btnSwitchOff.performClick()
        awaitStarted(V2RayVpnService::class.java) { shadowOf(app).nextStartedService }
    }

    @Test
    fun shadowsocksConnectsFromTheConnectAnswerAndFromAKeySignIn() {
        // Shadowsocks, as a bot key's vpn stores it: the answer's "connection" is the server the Shadowsocks importer reads.
        signIn()
        session.protocol = "SHADOWSOCKS"
        connectFromMainScreen()

        // Sign-in by a bot's key through the start screen's link stores that server for the next connect.
        val key = backend.api.issueBotKey(5, 30, "SHADOWSOCKS")
        // The key and location arrive as query parameters of the intent's data, the way an opened
        // link reaches StartActivity.
        val link = Intent(app, StartActivity::class.java).setData(Uri.parse("https://app.example/?key=$key&location=de"))
        Robolectric.buildActivity(StartActivity::class.java, link).setup()
        awaitStarted(MainActivity::class.java) { shadowOf(app).nextStartedActivity }
        // After the key sign-in the session still reads SHADOWSOCKS before the second connect.
        assertEquals("SHADOWSOCKS", session.protocol)
        connectFromMainScreen()
    }

    @Test
    fun storedSessionRefusedSignsInAgainButUnreachableOpensApiScreen() {
        // A token the backend refuses: starting the app must clear it and open PolicyActivity.
        session.sharedPreferences.edit().putString("token", "stale").commit()
        Robolectric.buildActivity(StartActivity::class.java).setup()
        awaitStarted(PolicyActivity::class.java) { shadowOf(app).nextStartedActivity }
        assertNull(session.token)

        signIn()
        // Nothing listens on port 1, so the request fails at the network rather than being
        // refused, and the stored token is kept.
        setApi("https://localhost:1/api/")
        Robolectric.buildActivity(StartActivity::class.java).setup()
        var screen: Intent? = null
        // The last intent read is kept in screen so that its extras can be checked after the wait
        // ends.
        waitUntil { screen = shadowOf(app).nextStartedActivity; screen?.component?.className == ApiActivity::class.java.name }
        // ApiActivity gets the connection-error text as its API_RESPONSE extra.
        assertEquals(app.getString(R.string.toast_connection_error_notice), screen!!.getStringExtra("API_RESPONSE"))
        assertTrue(session.token != null)
    }

    @Test
    fun reRegistrationByHardwareIdStoresANewTokenOrReportsTheNetworkFailure() {
        signIn()
        // Kept to show that re-registration replaces the token rather than leaving the old one.
        val before = session.token
        var result: Any? = null
        // One callback serves both calls: success stores the Boolean and failure stores the
        // message, so result ends as true or as a String.
        val callback = object : ResultCallback<Boolean, Exception> {
            override fun onSuccess(data: Boolean) { result = data }
            override fun onFailure(exception: Exception) { result = exception.message }
        }
        ApiClient.registerByHardwareId(app, callback)
        waitUntil { result != null }
        assertEquals(true, result)
        assertNotEquals(before, session.token)

        // No saved endpoint: the first of the remote list, here a closed port.
        result = null
        // The only core URL points at a port with no listener, so registration fails with the
        // connection-error message.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_core_urls", "https://localhost:1/api/|").commit()
        ApiClient.registerByHardwareId(app, callback)
        waitUntil { result != null }
        assertEquals(app.getString(R.string.toast_connection_error_notice), result)
    }

    @Test
    fun logoutFreesTheDevicePlace() {
        // The free plan has one place; this session takes it, then logs out.
        signIn()
        // execute runs the connect call synchronously on the test thread; its success shows this
        // session holds the plan's one place.
        assertTrue(ApiClient.getApiService(app).connect(session.token, JsonObject()).execute().isSuccessful)
        ApiClient.logout(app)
        signIn()
        // This is polled rather than checked once, since the place may be released after logout
        // returns.
        waitUntil { ApiClient.getApiService(app).connect(session.token, JsonObject()).execute().isSuccessful }
    }

    @Test
    fun endpointThatIsNoUrlFailsLikeAnUnreachableServer() {
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.layout_point).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_point).setText("no such host")
        // Text containing spaces is no URL: the save button stays enabled, the message layout
        // shows and nothing is written under "api".
        dialog.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(dialog.findViewById<View>(R.id.btn_save).isEnabled)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.layout_message).visibility)
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("api", null))
    }
}
