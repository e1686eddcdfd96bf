package app.callbacks

import android.view.KeyEvent
import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import com.lanriza.vpn.ui.activities.PerAppProxyActivity

/**
 * Types 0 and 1 require owner to be a PerAppProxyActivity and any other type requires a Chip; a
 * mismatch throws ClassCastException.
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
            else -> {
                Chip.a(owner as Chip, buttonView, isChecked)
            }
        }
    }
}
