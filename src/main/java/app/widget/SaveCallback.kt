package app.widget

import android.widget.Button
import app.callbacks.ApiUrlConsumer
import app.vpn.api.ApiClient
import app.vpn.api.PaymentCallback
import com.hjq.toast.Toaster
import com.lanriza.vpn.R

/**
 * Type 0 follows a user info fetch; any other type follows setting the email.
 */
class SaveCallback(
    private val button: Button,
    private val owner: ActionRunner,
    private val callback: ApiUrlConsumer,
    private val email: String,
    private val type: Int
) : PaymentCallback {

    override fun onError(code: Int, message: String) {
        when (type) {
            0 -> {
                button.isEnabled = true
                button.text = owner.context.getString(R.string.settings_point_save)
                Toaster.show(R.string.error_response)
            }
            else -> {
                // The error code is compared with a string resource id, which marks an already-set
                // email. The button stays disabled while the user info is fetched.
                if (code == R.string.error_email_already_set) {
                    ApiClient.fetchUserEmail(owner.context, SaveCallback(button, owner, callback, email, 0))
                } else {
                    button.isEnabled = true
                    button.text = owner.context.getString(R.string.settings_point_save)
                    Toaster.show(message)
                }
            }
        }
    }

    /**
     * Both types restore the button, report the email and close the dialog.
     */
    override fun onSuccess(data: Any?) {
        when (type) {
            0 -> {
                button.isEnabled = true
                button.text = owner.context.getString(R.string.settings_point_save)
                callback.accept(email)
                owner.dismiss()
            }
            else -> {
                button.isEnabled = true
                button.text = owner.context.getString(R.string.settings_point_save)
                callback.accept(email)
                owner.dismiss()
            }
        }
    }
}
