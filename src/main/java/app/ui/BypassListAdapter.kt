/*
 * Lists installed apps with a switch each so the user can choose packages, keeping the chosen
 * package names in selectedPackages. Position 0 is an empty zero-height header, so every app sits
 * one position later than its index in apps. onCreateViewHolder builds either the header or an app
 * row wrapped in DualRootBinding, and onBindViewHolder fills the row from apps and the selection
 * set. Taps are handled by BypassAppHolder, which edits selectedPackages directly, so the set
 * reflects every toggle without a new bind.
 */
package app.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.DualRootBinding
import com.google.android.material.color.MaterialColors
import com.lanriza.vpn.R
import com.lanriza.vpn.v2ray.models.AppInfo

class BypassListAdapter(
    val activity: Activity,
    val apps: List<AppInfo>,
    selectedPackages: Set<String>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own mutable set built from the passed one, so toggling never edits the
     * caller's set; a null argument starts with nothing selected.
     */
    val selectedPackages: HashSet<String> = if (selectedPackages == null) {
        HashSet()
    } else {
        HashSet<String>(selectedPackages)
    }

    override fun getItemCount(): Int {
        // One extra slot for the header row at position 0; an empty apps list still yields one
        // item.
        return apps.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        if (viewType == 0) {
            val header = View(context)
            // Height 0 keeps the header invisible while it still occupies position 0.
            header.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            return ItemViewHolder(header)
        }

        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.mtrl_item_bypass_list, parent, false)
        // id of the view whose lookup failed, reported in the exception below
        var missingId = R.id.check_box
        val checkBox = ViewBindings.findChildViewById<SwitchCompat>(view, R.id.check_box)
        if (checkBox != null) {
            missingId = R.id.icon
            val icon = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.icon)
            if (icon != null) {
                missingId = R.id.name
                val name = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.name)
                if (name != null) {
                    missingId = R.id.package_name
                    val packageName = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.package_name)
                    if (packageName != null) {
                        val binding = DualRootBinding(view as LinearLayout, checkBox, icon, name, packageName, 1)
                        return BypassAppHolder(this, binding)
                    }
                }
            }
        }
        // Reached only when a lookup above returned null; missingId then names the first missing
        // view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as ItemViewHolder
        if (h is BypassAppHolder) {
            // Shift by one for the header: position 1 shows apps[0].
            val appInfo = apps[position - 1]
            h.appInfo = appInfo
            (h.itemBypassBinding.extraOne as AppCompatImageView).setImageDrawable(appInfo.appIcon)
            (h.itemBypassBinding.titleText as SwitchCompat).isChecked =
                h.adapter.selectedPackages.contains(h.appInfo.packageName)
            (h.itemBypassBinding.container as AppCompatTextView).text = appInfo.packageName
            val appName: TextView = h.itemBypassBinding.extraTwo as AppCompatTextView
            // System apps get red names; others get the layout's colour back, as a recycled row may
            // have shown a system app.
            if (appInfo.isSystemApp()) {
                appName.text = appInfo.appName
                appName.setTextColor(h.adapter.activity.getColor(R.color.red))
            } else {
                appName.text = appInfo.appName
                appName.setTextColor(MaterialColors.getColor(appName, android.R.attr.textColorPrimary))
            }
            // The holder itself handles the tap, using the appInfo assigned just above.
            h.itemView.setOnClickListener(h)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // 0 marks the header and 1 an app row; onCreateViewHolder branches on these values.
        return if (position == 0) 0 else 1
    }
}
