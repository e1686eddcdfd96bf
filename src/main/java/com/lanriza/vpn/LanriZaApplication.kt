/*
 * Sets up process-wide services when the application starts: key-value storage, background work, a
 * forced dark theme, the saved language and toasts. Sentry start-up timing calls bracket all of
 * this.
 */
package com.lanriza.vpn

import android.content.Context
import android.view.Gravity
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import androidx.work.WorkManager
import app.vpn.api.SecureSettings
import com.hjq.toast.Toaster
import com.hjq.toast.style.CustomToastStyle
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import io.sentry.android.core.performance.AppStartMetrics
import java.util.Locale

class LanriZaApplication : MultiDexApplication() {
    /**
     * WorkManager treats the process named com.lanriza.vpn:bg as its default process.
     */
    val workConfiguration: Configuration = Configuration.Builder().setDefaultProcessName("com.lanriza.vpn:bg").build()

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        // This call comes before super.onCreate and pairs with onApplicationPostCreate at the end,
        // so Sentry times the whole method.
        AppStartMetrics.onApplicationCreate(this)
        super.onCreate()
        // MMKV must be initialized before any MMKV instance is opened.
        MMKV.initialize(this)
        MMKV.setLogLevel(MMKVLogLevel.LevelNone)
        WorkManager.initialize(this, workConfiguration)
        // Forces the dark theme regardless of the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        // The stored language code becomes both the JVM default locale and the resources' locale;
        // for example, "de" gives Locale("de") with no country.
        val language = SecureSettings(this).getLanguageOrDefault()
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = android.content.res.Configuration()
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics())
        Toaster.init(this)
        Toaster.setDebugMode(false)
        // Toasts sit 50 px above the bottom edge with no horizontal
        // offset, matching the style set below.
        Toaster.setGravity(Gravity.BOTTOM, 0, 50)
        Toaster.setStyle(CustomToastStyle(R.layout.notification_template_view, Gravity.BOTTOM, 0, 50))
        AppStartMetrics.onApplicationPostCreate(this)
    }
}
