package app.callbacks

import app.vpn.api.PaymentCallback
import com.hjq.toast.Toaster
import ui.listeners.BaseActivity

/**
 * Answer to deleting the account (mode 7) or disconnecting every device (mode 8), as
 * ViewBindingCallback 7 and 8 pass it on: either success signs this device out, an error is shown.
 */
class DeactivationCallback(val activity: BaseActivity, val mode: Int) : PaymentCallback {
    /**
     * Loading is hidden on both paths so the spinner never outlives the answer.
     */
    override fun onSuccess(data: Any?) {
        activity.hideLoading()
        activity.logout()
    }

    override fun onError(code: Int, message: String) {
        activity.hideLoading()
        Toaster.show(message)
    }
}
