/*
 * Submits the email typed into a dialog to the API and routes the outcome through SaveCallback, or
 * clears and closes on blank input.
 */
package app.widget

import retrofit2.Call
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.callbacks.ApiUrlConsumer
import app.vpn.api.ActionCallback
import app.vpn.api.ApiClient
import app.vpn.api.SecureSettings
import com.google.gson.JsonObject
import com.lanriza.vpn.R

class EmailSubmitListener(
    private val input: EditText?,
    private val callback: ApiUrlConsumer,
    private val owner: ActionRunner,
    private val button: Button
) : View.OnClickListener {

    override fun onClick(v: View) {
        val email = input?.text.toString()
        // Blank input reports an empty string and closes without a request. Non-blank text is sent
        // as typed, without trimming.
        if (email.isBlank()) {
            callback.accept("")
            owner.dismiss()
        } else {
            // The button stays disabled with the loading label until SaveCallback resets it.
            button.isEnabled = false
            button.text = owner.context.getString(R.string.enter_loading)
            val saveCallback = SaveCallback(button, owner, callback, email, 1)
            // SecureSettings supplies the token passed with the request and also goes to
            // ActionCallback together with the email.
            val secureSettings = SecureSettings(owner.context)
            // The request body is a JSON object with the single field email.
            val body = JsonObject()
            body.addProperty("email", email)
            // SaveCallback type 1 handles this request's outcome. An "already set" error makes it
            // fetch the user info before closing.
            (ApiClient.getApiService(owner.context).setEmail(secureSettings.getToken(), body) as Call<Any>).enqueue(ActionCallback(secureSettings, email, owner.context, saveCallback, 2))
        }
    }
}
