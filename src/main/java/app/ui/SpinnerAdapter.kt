/*
 * Adapts a string array for a settings spinner and gives the closed view and the drop-down rows
 * their own padding and the primary text colour. The drop-down row at selectedPosition gets a
 * highlight background. selectedPosition starts at -1, which matches no row, so nothing is
 * highlighted until the caller sets it.
 */
package app.ui

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.SettingsActivity

class SpinnerAdapter(
    context: SettingsActivity,
    items: Array<String>
) : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items) {

    val textColor = ContextCompat.getColor(context, R.color.colorTextPrimary)

    var selectedPosition = -1

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView

        view.setPadding(30, 25, 30, 25)
        view.setTextColor(textColor)

        // Both branches set the background because a recycled convertView may still carry the
        // highlight from an earlier row.
        if (position == selectedPosition) {
            view.setBackgroundColor(Color.parseColor("#323855"))
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
        }

        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView

        view.setPadding(10, 20, 10, 20)
        view.setTextColor(textColor)

        return view
    }
}
