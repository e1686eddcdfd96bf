/*
 * Handles the save button of the API address dialog by comparing the typed text with the address
 * that was shown when the dialog opened.
 */
package app.widget

import android.view.View
import android.widget.Button
import android.widget.EditText
import app.vpn.api.ActionCallback
import app.vpn.api.ApiClient
import com.lanriza.vpn.R
import java.util.function.Consumer

class ApiSaveClickListener(
    private val input: EditText?,
    private val callback: Consumer<String?>,
    private val owner: ActionRunner,
    private val currentText: String,
    private val button: Button
) : View.OnClickListener {

    override fun onClick(v: View) {
        val host = input?.text.toString()
        // A blank field reports an empty string to the callback and closes the dialog, which is
        // how the address is cleared.
        if (host.isBlank()) {
            callback.accept("")
            owner.dismiss()
        } else if (!currentText.contentEquals(host)) {
            val layoutError = owner.dialog.findViewById<View>(R.id.layout_message)
            if (layoutError != null) {
                layoutError.visibility = View.GONE
            }
            // The button stays disabled with the loading label while the check runs. The trim
            // drops leading and trailing characters up to ' ', which covers spaces and control
            // characters.
            button.isEnabled = false
            button.text = owner.context.getString(R.string.enter_loading)
            ApiClient.checkServerUrl(owner.context, host.trim { it <= ' ' }, ActionCallback(button, owner, callback, host.trim { it <= ' ' }))
        } else {
            // Unchanged text closes the dialog without a request or callback.
            owner.dismiss()
        }
    }
}
