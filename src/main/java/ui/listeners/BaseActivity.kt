/*
 * Base for the app's activities: it forces font scale 1 and the app's chosen locale onto every
 * context, builds a non-cancelable loading dialog in onCreate, and offers shared actions for
 * fetching an update record, logging out and handling the home button. The loading dialog is
 * lateinit, so showLoading and hideLoading must only be called after onCreate has run. fetchData
 * hands its answer to a MultiCallback through ViewBindingCallback with code 11. logout either
 * wipes settings and restarts at StartActivity for bot plans, or re-registers by hardware id.
 */
package ui.listeners

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.LocaleList
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import network.ApiService
import app.binding.MultiCallback
import app.binding.ViewBindingCallback
import com.lanriza.vpn.databinding.MaterialLayoutProgressBinding
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.StartActivity
import app.utils.AppUtils
import app.vpn.api.ApiClient
import app.vpn.api.SecureSettings
import io.sentry.Sentry
import java.util.Locale
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.vpn.util.VpnHelpers

abstract class BaseActivity : AppCompatActivity() {

    lateinit var loadingDialog: AlertDialog
    /**
     * fetchData only reads this flag; while it stays false, each call sends a new request.
     */
    var fetched = false

    public final override fun attachBaseContext(newBase: Context?) {
        val config = newBase?.resources?.configuration
        // Font scale 1.0 keeps text sizes fixed whatever the system font-size setting is.
        val override = Configuration(config).apply { fontScale = 1.0f }
        // Must run before the activity's resources are first used, or the platform rejects the
        // override.
        applyOverrideConfiguration(override)

        if (newBase == null) return
        val locale = AppUtils.currentLocale()
        val config2 = newBase.resources.configuration
        config2.setLocale(locale)
        // Sets the process-wide default locale list as well as the locales of the new context.
        LocaleList.setDefault(LocaleList(locale))
        config2.setLocales(LocaleList(locale))
        val wrapped = newBase.createConfigurationContext(config2)
        super.attachBaseContext(ContextWrapper(wrapped))
    }

    fun hideLoading() {
        if (loadingDialog.isShowing) loadingDialog.dismiss()
    }

    fun fetchData() {
        if (!fetched) {
            val callback = MultiCallback(this, 2)
            (Retrofit.Builder()
                .baseUrl("https://storage.service.example/")
                // Answers come on the main thread, as Retrofit does by default on Android.
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
                .appUpdate as Call<Any?>)
                .enqueue(ViewBindingCallback(callback, this, 11))
        }
    }

    fun logout() {
        ApiClient.logout(this)
        // Clears the saved items cached in MainActivity's static field.
        MainActivity.savedItems = null
        VpnHelpers.cancelSubscriptionAlarm(this)
        val session = SecureSettings(this)
        val sub = session.subscription
        // A null subscription counts as not bot and takes the re-register path.
        if (sub?.isBot() == true) {
            session.clearAll()
            // NEW_TASK with CLEAR_TASK drops the whole back stack, so StartActivity becomes the
            // only activity.
            startActivity(Intent(applicationContext, StartActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        } else {
            ApiClient.registerByHardwareId(this, ViewBindingCallback(session, this, 16))
        }
    }

    fun showLoading() {
        if (!loadingDialog.isShowing) loadingDialog.show()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        try {
            val session = SecureSettings(this)
            // The stored language code is applied to resources here as well as in
            // attachBaseContext.
            val code = session.languageOrDefault
            val locale = Locale(code)
            Locale.setDefault(locale)
            val cfg = Configuration()
            cfg.setLocale(locale)
            resources.updateConfiguration(cfg, resources.displayMetrics)
        } catch (e: Exception) {
            // If the language cannot be read or applied, the error goes to Sentry and the activity
            // carries on with its current locale.
            Sentry.captureException(e)
        }

        super.onCreate(savedInstanceState)

        loadingDialog = AlertDialog.Builder(this)
            .setView(MaterialLayoutProgressBinding.inflate(layoutInflater).root)
            .setCancelable(false)
            .create().also {
                // The listener sizes the dialog window each time it is shown.
                it.setOnShowListener(LoadingDialogShowListener(this))
            }
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Toolbar home acts as back and goes through the dispatcher, so registered back callbacks
        // still run.
        return if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
