/*
 * Runs the launch screen. onCreate sets up Sentry with the stored device id and user, then fetches
 * Firebase Remote Config. onStart opens MainActivity directly only when V2RayVpnService is running
 * and a subscription is stored; otherwise it posts SplashDelayThread. The companion functions are
 * separate startup steps. handleDeepLink signs in with a key from the launch URI or falls through
 * to applyScreenTransition, and fetchConfig queries the health endpoint. probeServer checks one
 * URL pair per call and runs verifyAppPolicy once the index passes the end of the list.
 * applyScreenTransition picks the next screen from the stored token, the stored key and the policy
 * check.
 */
package com.lanriza.vpn.ui.activities

import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.view.inputmethod.ScreenCallback
import app.vpn.api.ActionCallback
import app.vpn.api.ApiClient
import app.vpn.api.ResponseCallback
import app.vpn.api.SecureSettings
import ui.listeners.BaseActivity
import app.binding.EmptyBinding
import app.binding.ViewBindingCallback
import app.callbacks.ApiUrlsCallback
import app.callbacks.SplashDelayThread
import app.callbacks.StartViewFactory
import app.callbacks.StartupCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.JsonObject
import com.lanriza.vpn.BuildConfig
import com.lanriza.vpn.v2ray.service.V2RayVpnService
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.User
import network.ApiService
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.utils.AppUtils

class StartActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun handleDeepLink(activity: StartActivity) {
            val deepLink = activity.intent
            // With no URI, or a URI without a key parameter, startup goes straight to
            // applyScreenTransition. A missing location is added as a JSON null.
            if (deepLink != null && deepLink.data != null) {
                val actionKey = deepLink.data?.getQueryParameter("key")
                val actionLocation = deepLink.data?.getQueryParameter("location")

                if (actionKey != null) {
                    val callback = StartupCallback(activity, 0)
                    // A new SecureSettings is created here instead of using the activity's lazy
                    // session, and it is handed to ActionCallback together with the key.
                    val sessionManager = SecureSettings(activity)

                    val requestModel = JsonObject()
                    requestModel.addProperty("key", actionKey)
                    requestModel.addProperty("location", actionLocation)

                    // The request runs asynchronously; the flow continues in ActionCallback, not
                    // after this line.
                    val authCall = ApiClient.getApiService(activity).authenticateByKey(requestModel) as Call<Any>
                    authCall.enqueue(ActionCallback(sessionManager, actionKey, callback, activity, 0))
                } else {
                    activity.applyScreenTransition()
                }
            } else {
                activity.applyScreenTransition()
            }
        }

        @JvmStatic
        fun fetchConfig(activity: StartActivity) {
            val callback = StartupCallback(activity, 3)
            (ApiClient.getApiService(activity).health as Call<Any?>).enqueue(ViewBindingCallback(callback, activity, 10))
        }

        @JvmStatic
        fun probeServer(activity: StartActivity, urlList: List<Pair<String, String>>, currentIndex: Int) {
            // Once currentIndex reaches urlList.size (for example 2 for a two-pair list), no pair
            // is left to probe, so verifyAppPolicy runs instead.
            if (currentIndex >= urlList.size) {
                activity.verifyAppPolicy()
                return
            }
            val item = urlList[currentIndex]
            var firstUrl = item.first
            var secondUrl = item.second

            if (firstUrl.isNotEmpty()) {
                firstUrl = firstUrl.replace("https://", "").replace("/api/", "")
            }
            if (secondUrl.isNotEmpty()) {
                secondUrl = secondUrl.replace("https://", "").replace("/api/", "")
            }

            // The callback receives the cleaned URLs, the whole list and the current index, so it
            // holds the position within the list.
            ApiClient.checkServerUrl(activity, firstUrl, ApiUrlsCallback(activity, firstUrl, secondUrl, urlList, currentIndex))
        }
    }

    /**
     * The session and the binding each come from StartViewFactory with a different integer, and
     * are cast to the expected type on first access.
     */
    private val sessionLazy: Lazy<SecureSettings> = lazy { StartViewFactory(this, 1).invoke() as SecureSettings }
    val session get() = sessionLazy.value

    private val bindingLazy: Lazy<EmptyBinding> = lazy { StartViewFactory(this, 0).invoke() as EmptyBinding }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Reading value here creates the binding before setContentView needs its root.
        val binding = bindingLazy
        setContentView(binding.value.rootView)

        // Sentry is initialised before setUser so the user is attached to that client. A
        // tracesSampleRate of 1.0 traces every transaction. No DSN is set, so Sentry stays disabled.
        SentryAndroid.init(this) { options ->
            options.dsn = ""
            options.tracesSampleRate = 1.0
            options.isDebug = BuildConfig.DEBUG
        }

        // The id always comes from deviceId; email is set only when session.user is non-null.
        Sentry.setUser(User().apply {
            id = session.deviceId
            if (session.user != null) {
                email = session.user
            }
        })

        // The fetch timeout is 3600 seconds. The settings task is not awaited before the fetch
        // below starts.
        val settings = FirebaseRemoteConfigSettings.Builder().setFetchTimeoutInSeconds(3600).build()
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(settings)
        // Because the listener is bound to this activity, Firebase drops it if the activity stops
        // before the fetch completes.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(this, ScreenCallback(this, 25))
    }

    override fun onPause() {
        super.onPause()
        // Finishing on pause removes the splash from the back stack as soon as another activity
        // covers it.
        finish()
    }

    override fun onStart() {
        super.onStart()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // On newer Android versions this lists only the caller's own services, which covers
        // V2RayVpnService in this app's package.
        val runningServices = activityManager.getRunningServices(Int.MAX_VALUE)
        var vpnRunning = false
        for (serviceInfo in runningServices) {
            if (V2RayVpnService::class.java.name == serviceInfo.service.className) {
                vpnRunning = true
                break
            }
        }
        if (!vpnRunning) {
            runOnUiThread(SplashDelayThread(this))
        } else {
            // A running VPN skips the splash only when a subscription is stored; otherwise both
            // branches post SplashDelayThread.
            if (session.subscription != null) {
                openMain()
            } else {
                runOnUiThread(SplashDelayThread(this))
            }
        }
    }

    fun openMain() {
        val mainIntent = Intent(applicationContext, MainActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(mainIntent)
    }

    fun applyScreenTransition() {
        val callback = StartupCallback(this, 2)
        // The checks run in order: a stored token fetches the subscription; otherwise a stored key
        // opens MainActivity; otherwise AppUtils.shouldShowPolicy picks the policy or auth screen.
        if (!TextUtils.isEmpty(session.token)) {
            ApiClient.fetchSubscription(this, callback)
        } else {
            if (!TextUtils.isEmpty(session.sharedPreferences.getString("key", null))) {
                val mainIntent = Intent(applicationContext, MainActivity::class.java)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(mainIntent)
            } else {
                if (AppUtils.shouldShowPolicy(this)) {
                    // Policy
                    startActivity(
                        Intent(this, PolicyActivity::class.java)
                    )
                } else {
                    // Auth
                    startActivity(
                        Intent(this, AuthActivity::class.java)
                    )
                }
            }
        }
    }

    fun verifyAppPolicy() {
        val callback = StartupCallback(this, 4)
        // A separate Retrofit instance is built on every call, apart from ApiClient, and Gson
        // parses the response body.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://files.example/app-config/")
            // Answers come on the main thread, as Retrofit does by default on Android.
            .callbackExecutor(ContextCompat.getMainExecutor(this))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val apiService = retrofit.create(ApiService::class.java)
        (apiService.apiInfo as Call<Any>).enqueue(ResponseCallback(this, callback, 2))
    }
}
