/*
 * Row holder for one app in the bypass list; a tap toggles the app's package name in the adapter's
 * shared selection set and sets the row's switch to match.
 */
package app.ui

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import app.binding.DualRootBinding
import com.lanriza.vpn.v2ray.models.AppInfo

class BypassAppHolder(val adapter: BypassListAdapter, val itemBypassBinding: DualRootBinding) : ItemViewHolder(itemBypassBinding.rootGroup as LinearLayout), View.OnClickListener {

    lateinit var appInfo: AppInfo

    /**
     * Reads appInfo, so it must run only after onBindViewHolder has set it; membership in the set
     * decides between remove and add, so a name is never added twice.
     */
    override fun onClick(view: View?) {
        val selectedPackages = adapter.selectedPackages
        val isSelected = selectedPackages.contains(appInfo.packageName)
        if (isSelected) {
            adapter.selectedPackages.remove(appInfo.packageName)
            (itemBypassBinding.titleText as SwitchCompat).isChecked = false
        } else {
            adapter.selectedPackages.add(appInfo.packageName)
            (itemBypassBinding.titleText as SwitchCompat).isChecked = true
        }
    }
}
