/*
 * Persists a routing switch change: on a user tap it stores the new checked state in the item,
 * puts the item back at the bound position in the activity's services or domains list, and saves
 * that whole list through MmkvManager.
 */
package app.ui

import android.widget.CompoundButton
import app.model.RoutingItem
import app.vpn.storage.MmkvManager

class RoutingSwitchListener(
    val item: RoutingItem,
    val adapter: RoutingAdapter,
    val position: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only react to user taps, not to programmatic changes while binding
        if (buttonView.isPressed) {
            item.enabled = isChecked

            if (adapter.tag == "pref_routing_direct_service") {
                adapter.activity.services[position] = item

                MmkvManager.saveServices(adapter.activity.services)
            } else {
                adapter.activity.domains[position] = item

                MmkvManager.saveDomains(adapter.activity.domains)
            }
        }
    }
}
