/*
 * Shows each string of fieldList as one row, inflating the leak-field layout and binding its
 * text_field view through ViewBindingCallback; rows map one-to-one to list positions with no
 * header.
 */
package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ViewBindingCallback
import com.lanriza.vpn.R

class LeakFieldAdapter(val fieldList: List<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return fieldList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.mtrl_item_leak_field, parent, false)
        // Fails at creation with the resource name when the layout lacks text_field, instead of
        // failing later at bind time.
        val textField = ViewBindings.findChildViewById<TextView>(view, R.id.text_field)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.text_field)
            )
        val binding = ViewBindingCallback(view as LinearLayout, textField, 4)
        return LeakFieldHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as LeakFieldHolder
        // Position indexes fieldList directly, since getItemCount is its size.
        val field = fieldList[position]
        (h.itemLeakFieldBinding.extra as TextView).text = field
    }
}
