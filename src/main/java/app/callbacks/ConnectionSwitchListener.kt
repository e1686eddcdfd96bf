package app.callbacks

import android.widget.CompoundButton
import app.vpn.storage.MmkvManager

/**
 * Kind 0 stores the green connection button setting, any other kind the direct route for social
 * media, both in MmkvManager.settingsStorage().
 */
class ConnectionSwitchListener(private val kind: Int) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // This runs on every change, including setChecked() from code.
        MmkvManager.settingsStorage().encode(
            if (kind == 0) "pref_green_connection_button" else "pref_routing_direct_social_media",
            isChecked
        )
    }
}
