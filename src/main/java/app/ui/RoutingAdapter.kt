/*
 * Shows one switch row per routing entry. It reads the services or domains list straight from the
 * RoutingDirectActivity, so counts and rows follow that activity's current lists. Each bound row
 * gets a RoutingSwitchListener, which writes changes back into the same list.
 */
package app.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanriza.vpn.ui.activities.RoutingDirectActivity
import ui.listeners.SwitchItemView

class RoutingAdapter(
    val activity: RoutingDirectActivity,
    val tag: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // Only this exact tag selects the services list; any other tag selects domains, here and
        // in the bind and listener code.
        return if (tag == "pref_routing_direct_service")
            activity.services.size
        else
            activity.domains.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val switchHolder = holder as SwitchViewHolder

        val item =
            if (tag == "pref_routing_direct_service")
                activity.services[position]
            else
                activity.domains[position]

        // An entry with a null name shows no text instead of failing.
        switchHolder.switchItemView.setText(item.name ?: "")
        switchHolder.switchItemView.setChecked(item.enabled)
        switchHolder.switchItemView.setOnCheckedChangeListener(RoutingSwitchListener(item, this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SwitchViewHolder(
            SwitchItemView(parent.context)
        )
    }
}
