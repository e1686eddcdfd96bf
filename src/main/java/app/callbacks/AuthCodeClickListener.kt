/*
 * Handles taps on the email code screen by mode. Mode 0 closes the screen, and mode 1 pastes six
 * clipboard characters into the six single-character fields. Mode 2 and every other mode request a
 * new email code through ApiClient.sendEmailCode. Before each request, the trigger is disabled:
 * the title text for mode 2, the action button otherwise. AuthCodeResultCallback modes 3 and 4
 * re-enable it when the request finishes.
 */
package app.callbacks

import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.hjq.toast.Toaster
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.AuthCodeActivity

import io.sentry.Sentry

import app.vpn.api.ApiClient

class AuthCodeClickListener(val activity: AuthCodeActivity, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                activity.finish()
            }
            1 -> {
                val app = activity
                // A failure to read the clipboard is reported to Sentry and treated as an empty
                // clipboard. A missing clip, or an item without text, also gives "".
                val text = try {
                    ((app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager))
                        .primaryClip?.getItemAt(0)?.text?.toString() ?: ""
                } catch (e: Exception) {
                    Sentry.captureException(e)
                    ""
                }
                // Only text of exactly six characters is pasted, one character per field, in
                // order. This step does not check whether the characters are digits.
                if (text.isNotBlank() && !TextUtils.isEmpty(text) && text.length == 6) {
                    (app.binding.firstRow.extra as EditText).setText(text[0].toString())
                    (app.binding.secondRow.extra as EditText).setText(text[1].toString())
                    (app.binding.thirdRow.extra as EditText).setText(text[2].toString())
                    (app.binding.fourthRow.extra as EditText).setText(text[3].toString())
                    (app.binding.fifthRow.extra as EditText).setText(text[4].toString())
                    (app.binding.sixthRow.extra as EditText).setText(text[5].toString())
                } else {
                    // Non-blank text of the wrong length, such as "12345", shows the invalid-code
                    // message. An empty clipboard shows the enter-code notice instead.
                    Toaster.show(
                        if (text.isNotBlank()) {
                            R.string.error_invalid_code
                        } else {
                            R.string.toast_code_enter_notice
                        }
                    )
                }
            }
            2 -> {
                val ui05Binding = activity.binding
                ui05Binding.titleText.isEnabled = false
                ui05Binding.titleText.isClickable = false
                // The callback is created in mode 3, which re-enables the title text and starts
                // the timer, or shows the error.
                activity.let { ApiClient.sendEmailCode(it, it.email, AuthCodeResultCallback(activity, 3)) }
            }
            else -> {
                val newloadBtn = activity.binding.actionButton
                // actionButton is nullable in the binding, so when it is absent the disable step
                // is skipped and the code is still requested.
                newloadBtn?.isEnabled = false
                newloadBtn?.isClickable = false
                activity.let { ApiClient.sendEmailCode(it, it.email, AuthCodeResultCallback(activity, 4)) }
            }
        }
    }
}
