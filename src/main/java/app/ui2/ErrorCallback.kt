/*
 * Receives the outcome of a payment request for the connection screen. A success starts the VPN
 * with the result's text. An error is matched against string resource ids: three known codes each
 * get their own bottom-sheet dialog, and any other code shows messageText as a toast. After every
 * error the screen is reset to disconnected.
 */
package app.ui2

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.hjq.toast.Toaster
import com.lanriza.vpn.R
import app.vpn.api.PaymentCallback
import app.vpn.util.VpnHelpers
import app.widget.ActionRunner
import app.widget.CompositeClickListener
import app.widget.ConnectivityChecker
import app.widget.DialogDismissListener
import app.utils.AppUtils
import eightbitlab.com.blurview.BlurView

class ErrorCallback(
    val fragment: ConnectionFragment
) : PaymentCallback {

    override fun onError(errorCode: Int, messageText: String) {
        when (errorCode) {
            R.string.error_max_devices -> {
                val dialogRunner = ActionRunner(fragment.requireContext())
                // A missing subscription counts as 0 devices; a negative limit replaces the count
                // with the toast_max_devices text.
                val maxDevices = fragment.session.getSubscription()?.maxDevices ?: 0
                // formatCount receives the count and three plural forms, and its result fills the
                // placeholder in the subtitle format.
                val errorMessage = String.format(fragment.getString(R.string.dialog_subtitle_max_devices),
                    if (maxDevices < 0)
                        fragment.getString(R.string.toast_max_devices)
                    else
                        VpnHelpers.formatCount(
                            maxDevices,
                            fragment.getString(R.string.max_device),
                            fragment.getString(R.string.max_devices),
                            fragment.getString(R.string.max_devicess)
                        )
                )

                dialogRunner.dialog.apply {
                    setContentView(R.layout.design_dialog_max_devices)
                    dialogRunner.expandSheet()
                    findViewById<TextView>(R.id.text_message)?.text = errorMessage
                    findViewById<Button>(R.id.btn_okay)?.setOnClickListener(DialogDismissListener(dialogRunner, 0))
                    show()
                }
            }
            R.string.error_access_denied -> {
                val dialogRunner = ActionRunner(fragment.requireContext())
                dialogRunner.dialog.apply {
                    // Back and outside taps cannot close this dialog, which leaves the okay
                    // button's CompositeClickListener as the way out.
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    setContentView(R.layout.design_dialog)
                    dialogRunner.expandSheet()
                    findViewById<TextView>(R.id.text_message)?.text =
                        fragment.requireContext().getString(R.string.error_access_denied)

                    findViewById<Button>(R.id.btn_okay)?.setOnClickListener(CompositeClickListener(
                        null,
                        dialogRunner,
                        0
                    ))
                    show()
                }
            }
            R.string.error_traffic_end -> {
                val dialogRunner = ActionRunner(fragment.requireContext())
                dialogRunner.dialog.apply {
                    setContentView(R.layout.design_dialog_traffic_end)

                    // In dark mode the sheet opens fully with a blur of the activity's content
                    // view behind it; in light mode it uses the normal expansion without blur.
                    if (AppUtils.isDarkMode(fragment.requireContext())) {
                        dialogRunner.expandSheetFully()
                        findViewById<BlurView>(R.id.view_blur)
                            ?.setupWith(fragment.requireActivity().window.decorView.findViewById(android.R.id.content))
                            ?.setFrameClearDrawable(fragment.requireActivity().window.decorView.background)
                            ?.setBlurRadius(10f)
                            ?.setOverlayColor(fragment.requireContext().getColor(R.color.colorBlurMask))
                    } else {
                        dialogRunner.expandSheet()
                    }

                    val button = findViewById<Button>(R.id.btn_okay)
                    // With a connection, the okay button leads to ActionClickListener's action-5
                    // path through DialogActionClickListener. Without one, the button is
                    // relabelled and gets a DialogDismissListener instead.
                    if (ConnectivityChecker(fragment.requireActivity(), 0)
                            .isConnected()) {
                        button?.setOnClickListener(com.google.android.material.snackbar.DialogActionClickListener(
                            ActionClickListener(fragment, 5),
                            dialogRunner,
                            4
                        ))
                    } else {
                        button?.text = fragment.requireActivity().getString(R.string.dialog_action_okay)
                        button?.setOnClickListener(DialogDismissListener(dialogRunner, 1))
                    }

                    show()
                }
            }
            else -> {
                Toaster.show(messageText)
            }
        }

        // Runs after every error branch, the toast included, so the controls return to the
        // disconnected state with the switch-off button visible.
        fragment.applyState(ConnectionFragment.ConnectionState.Disconnected)
        fragment.binding.btnSwitchOff.visibility = View.VISIBLE
    }

    override fun onSuccess(result: Any?) {
        // A null result reaches startVpn as the text "null", since Kotlin's toString on a null
        // Any? gives that string.
        fragment.startVpn(result.toString())
    }
}
