/*
 * Watches one of six single-character code fields, selected by an index from 0 to 5 into inputs. A
 * character typed in fields 0 to 4 moves focus to the next field. A character in the last field
 * joins all six fields, checks that they parse as a number and posts the email and code to
 * confirmAuth. The answer passes through ActionCallback mode 1 to AuthCodeResultCallback mode 2,
 * which continues with the subscription and locations fetches.
 */
package app.callbacks

import retrofit2.Call
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

import com.google.gson.JsonObject
import com.hjq.toast.Toaster
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.AuthCodeActivity

import app.vpn.api.ApiClient
import app.vpn.api.ActionCallback
import app.vpn.api.SecureSettings

class CodeInputWatcher(
    val index: Int,
    val inputs: Array<EditText>,
    val activity: AuthCodeActivity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Focus moves only when the field now holds exactly one character, so clearing a field or
        // holding two characters leaves focus where it is.
        if (s.length == 1 && index < 5) {
            inputs[index + 1].requestFocus()
        }
        // Last digit entered: collect all six digits and confirm the code
        if (index == 5 && s.length == 1) {
            with(activity) {
                val currentCode = "${(binding.firstRow.extra as EditText).text}${(binding.secondRow.extra as EditText).text}${(binding.thirdRow.extra as EditText).text}${(binding.fourthRow.extra as EditText).text}${(binding.fifthRow.extra as EditText).text}${(binding.sixthRow.extra as EditText).text}"
                // If any field is empty, the joined code is shorter than six characters, for
                // example "12345", and the notice is shown instead of a request.
                if (!TextUtils.isEmpty(currentCode) && currentCode.length == 6) {
                    try {
                        // toInt only checks the digits; the code is sent as typed, so "012345" keeps its zero.
                        currentCode.toInt()
                        emailCode = currentCode
                    } catch (e: NumberFormatException) {
                        Toaster.show(R.string.toast_code_enter_notice)
                        return
                    }
                    // The loading indicator stays on until AuthCodeResultCallback hides it, either
                    // at the end of the chain or on an error.
                    showLoading()
                    val currentEmail = email
                    val newEmailCode = emailCode
                    val callback = AuthCodeResultCallback(this, 2)
                    val settings = SecureSettings(this)
                    val body = JsonObject()
                    body.addProperty("email", currentEmail)
                    body.addProperty("code", newEmailCode)
                    // Mode 1 on ActionCallback hands the result to AuthCodeResultCallback
                    // mode 2, which continues the login chain.
                    (ApiClient.getApiService(this).confirmAuth(body) as Call<Any>).enqueue(ActionCallback(settings, currentEmail.orEmpty(), callback, this, 1))
                } else {
                    Toaster.show(R.string.toast_code_enter_notice)
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
