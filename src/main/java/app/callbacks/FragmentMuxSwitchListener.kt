package app.callbacks

import android.widget.CompoundButton
import com.lanriza.vpn.ui.activities.SettingsActivity

/**
 * Connection page switches: kind 0 stores "pref_fragment_enabled", any other kind
 * "pref_mux_enabled", in the screen's settings store.
 */
class FragmentMuxSwitchListener(private val activity: SettingsActivity, private val kind: Int) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // This writes on every change, including setChecked() from code.
        activity.storage.encode(if (kind == 0) "pref_fragment_enabled" else "pref_mux_enabled", isChecked)
    }
}
