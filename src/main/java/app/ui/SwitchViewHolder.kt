/*
 * Wraps a SwitchItemView as the row view of RoutingAdapter.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import ui.listeners.SwitchItemView

class SwitchViewHolder(
    val switchItemView: SwitchItemView
) : RecyclerView.ViewHolder(switchItemView)
