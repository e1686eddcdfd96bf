/*
 * When delete is pressed in an empty field other than the first, focus moves to the previous code
 * field and the key is consumed. All other keys and key-up events return false, so they go on to
 * the field.
 */
package app.callbacks

import android.view.KeyEvent
import android.view.View
import android.widget.EditText

class CodeKeyListener(val inputs: Array<EditText>, val index: Int) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            if (inputs[index].text.toString().isEmpty() && index > 0) {
                inputs[index - 1].requestFocus()
                return true
            }
        }
        return false
    }
}
