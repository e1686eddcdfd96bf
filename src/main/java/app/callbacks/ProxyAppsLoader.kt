/*
 * Builds the per-app proxy list for PerAppProxyActivity. The package scan runs on Dispatchers.IO,
 * and the view updates before and after it run in the caller's context, which must therefore be
 * the main thread. The saved package set decides both the ordering and each app's isSelected flag.
 * Any exception only hides the progress bar, so the list stays hidden.
 */
package app.callbacks

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.View
import com.lanriza.vpn.ui.activities.PerAppProxyActivity
import com.lanriza.vpn.v2ray.models.AppInfo
import app.ui.BypassListAdapter
import java.text.Collator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadProxyApps(activity: PerAppProxyActivity) {
    try {
        activity.getBinding().progressBar.visibility = View.VISIBLE
        // This is null when there is no MMKV instance or no set has been saved yet.
        val selectedApps = activity.getMmkv()?.decodeStringSet("pref_per_app_proxy_set")
        activity.appList = withContext(Dispatchers.IO) {
            val packageManager = activity.packageManager
            val applications = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
            val apps = ArrayList<AppInfo>()
            for (appInfo in applications) {
                // Packages that have no applicationInfo are skipped.
                val innerAppInfo = appInfo.applicationInfo ?: continue
                apps.add(
                    AppInfo(
                        innerAppInfo.loadLabel(packageManager).toString(),
                        appInfo.packageName,
                        innerAppInfo.loadIcon(packageManager),
                        (innerAppInfo.flags and ApplicationInfo.FLAG_SYSTEM) > 0,
                        0
                    )
                )
            }
            // With no saved set, apps are sorted by name using the locale Collator.
            if (selectedApps == null) {
                val collator = Collator.getInstance()
                apps.sortWith { o1, o2 ->
                    collator.compare(o1.appName, o2.appName)
                }
            } else {
                apps.forEach {
                    it.isSelected = if (selectedApps.contains(it.packageName)) 1 else 0
                }
                // The sort is stable, so selected apps come first and each group keeps its scan
                // order. For example, with saved {b}, the list [a, b, c] becomes [b, a, c].
                apps.sortByDescending { it.isSelected }
            }
            apps
        }
        // The adapter also receives selectedApps, which may be null.
        activity.adapter = BypassListAdapter(activity, activity.appList, selectedApps)
        activity.getBinding().itemsList.adapter = activity.adapter
        activity.getBinding().itemsList.visibility = View.VISIBLE
        activity.getBinding().progressBar.visibility = View.GONE
    } catch (e: Exception) {
        activity.getBinding().progressBar.visibility = View.GONE
    }
}
