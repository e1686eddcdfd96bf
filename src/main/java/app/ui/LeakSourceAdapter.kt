/*
 * Lists leak-check sources, one row each with a name and an optional report date.
 * onCreateViewHolder inflates the row layout and wraps its text_date and text_name views in a
 * ToolbarBinding, and onBindViewHolder writes the source's name and date through that binding. The
 * activity passed in serves only for string lookup.
 */
package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ToolbarBinding
import com.lanriza.vpn.R
import com.lanriza.vpn.models.LeakCheckSource
import com.lanriza.vpn.ui.activities.CheckLeakActivity

class LeakSourceAdapter(
    val context: CheckLeakActivity,
    val sources: List<LeakCheckSource>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return sources.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.mtrl_item_leak_source, parent, false)
        // id of the view whose lookup failed, reported in the exception below
        var missingId = R.id.text_date
        val textDate = ViewBindings.findChildViewById<TextView>(view, R.id.text_date)
        if (textDate != null) {
            missingId = R.id.text_name
            val textName = ViewBindings.findChildViewById<TextView>(view, R.id.text_name)
            if (textName != null) {
                val binding = ToolbarBinding(view as LinearLayout, textDate, textName)
                return LeakSourceHolder(binding)
            }
        }
        // Reached only when a lookup failed; missingId holds text_date or text_name, whichever was
        // searched last.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as LeakSourceHolder
        val source = sources[position]
        (h.itemLeakSourceBinding.callback as TextView).text = source.name
        // A blank date clears the line instead of leaving a bare prefix, and clearing also removes
        // text left by a recycled row. Otherwise the line is the check_leak_report_from string, a
        // space, then the date.
        if (source.date.isNotBlank()) {
            (h.itemLeakSourceBinding.context as TextView).text =
                context.getString(R.string.check_leak_report_from) + " " + source.date
        } else {
            (h.itemLeakSourceBinding.context as TextView).text = ""
        }
    }
}
