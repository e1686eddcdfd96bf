package com.lanriza.vpn

import androidx.appcompat.app.AppCompatDelegate
import androidx.work.impl.WorkManagerImpl
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric plugin (META-INF/services): every test gets a fresh LanriZaApplication, whose onCreate calls
 * WorkManager.initialize, which throws once an earlier test in the same JVM has done so. Forgets that instance,
 * and the activities of earlier tests that AppCompat would otherwise recreate on a night-mode change.
 */
class WorkManagerReset : TestEnvironmentLifecyclePlugin {
    /**
     * Runs before each test's application is created, so the reset comes before its onCreate.
     */
    override fun onSetupApplicationState() {
        // The field is private and static, so it is cleared by reflection.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // getInstance returns a set delegate ahead of the default instance, so that is cleared
        // too.
        WorkManagerImpl.setDelegate(null)
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .get(null) as MutableCollection<*>).clear()
    }
}
