package app.callbacks

import android.view.KeyEvent
import android.widget.CompoundButton
import com.lanriza.vpn.ui.activities.PerAppProxyActivity

/**
 * Types 0 and 1 require owner to be a PerAppProxyActivity; type 0 stores the per-app proxy switch,
 * type 1 the bypass switch, and any other type does nothing.
 */
class PerAppProxyToggleListener(val owner: KeyEvent.Callback, val screenType: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (screenType) {
            0 -> {
                (owner as PerAppProxyActivity).getMmkv().encode("pref_per_app_proxy", isChecked)
            }
            1 -> {
                (owner as PerAppProxyActivity).getMmkv().encode("pref_bypass_apps", isChecked)
            }
        }
    }
}
