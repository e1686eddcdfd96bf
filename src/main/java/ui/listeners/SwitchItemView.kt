/*
 * A row view that pairs a text label with a SwitchCompat, inflated from a layout into this
 * LinearLayout; its setters forward to those two child views. The starting text and checked state
 * come from the SwitchItemView styleable, read with no attribute set, so only theme defaults can
 * supply them.
 */
package ui.listeners

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.lanriza.vpn.R

class SwitchItemView(context: Context) : LinearLayout(context, null, 0) {

    val textItem: TextView
    val switchItem: SwitchCompat

    init {
        View.inflate(context, R.layout.mtrl_item_switch, this)
        
        textItem = findViewById(R.id.text_item)
        switchItem = findViewById(R.id.switch_item)
        
        val typedArray = context.obtainStyledAttributes(null, R.styleable.SwitchItemView, 0, 0)
        // Reads by index, with 1 the text and 0 the checked flag; a missing text gives null and a
        // missing flag gives false.
        val text = typedArray.getString(1)
        val isChecked = typedArray.getBoolean(0, false)
        
        textItem.text = text
        switchItem.isChecked = isChecked
        
        // Returns the TypedArray once both values are read; it must not be used after this.
        typedArray.recycle()
    }

    fun setChecked(checked: Boolean) {
        switchItem.isChecked = checked
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        switchItem.setOnCheckedChangeListener(listener)
    }

    fun setText(text: String) {
        textItem.text = text
    }
}
