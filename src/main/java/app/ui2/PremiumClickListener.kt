/*
 * Routes clicks on the subscription screen by an action code fixed at construction. Code 0 opens
 * the premium view when SecureSettings holds a user, and otherwise shows a blurred e-mail sheet.
 * Codes 1 to 3 pick a PaymentProvider currency on the fragment, code 4 sends a payment request,
 * and any other code restarts StartActivity in a fresh task. The payment path reads the fragment's
 * price and currency type and the stored e-mail, resolves a base URL from default preferences, and
 * enqueues the call on a newly built Retrofit client. Results come back on the main thread through
 * ViewBindingCallback, which wraps a MultiCallback on the fragment.
 */
package app.ui2

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.binding.MultiCallback
import app.binding.ViewBindingCallback
import app.callbacks.ApiUrlConsumer
import app.vpn.api.AuthInterceptor
import app.vpn.api.PaymentProvider
import app.vpn.api.SecureSettings
import app.widget.ActionRunner
import app.widget.EmailSubmitListener
import com.google.gson.JsonObject
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.StartActivity
import eightbitlab.com.blurview.BlurView
import network.ApiService
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Each instance serves one view. The action value is a val, so a listener always takes the same
 * branch in onClick.
 */
class PremiumClickListener(
    private val fragment: SubscriptionFragment,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val context = fragment.requireContext()
                // A stored user means the e-mail step is already done, so the sheet is skipped.
                if (SecureSettings(context).getUser() != null) {
                    fragment.setupPremiumView()
                } else {
                    // Ask for the e-mail in a blurred bottom sheet
                    val dialogContext = fragment.requireContext()
                    val dialog = ActionRunner(dialogContext)
                    val activity = fragment.requireActivity()
                    val callback = ApiUrlConsumer(fragment, 2)
                    val sheet = dialog.dialog
                    sheet.setContentView(R.layout.design_dialog_input_email)
                    dialog.expandSheet()
                    val blurView = sheet.findViewById<BlurView>(R.id.view_blur)
                    // The blur is optional. If the layout has no view_blur, the null-safe chain
                    // skips it and the sheet still opens.
                    blurView?.setupWith(activity.window.decorView.findViewById<ViewGroup>(android.R.id.content))
                        ?.setFrameClearDrawable(activity.window.decorView.background)
                        ?.setBlurRadius(10f)
                        ?.setOverlayColor(dialogContext.getColor(R.color.colorBlurMask))
                    val emailInput = sheet.findViewById<EditText>(R.id.et_email)
                    val button = sheet.findViewById<Button>(R.id.btn_enter_email)
                    // EmailSubmitListener gets the input field, the ApiUrlConsumer built above,
                    // the sheet and the button itself. If the button is missing, the sheet shows
                    // with no submit handler.
                    button?.setOnClickListener(EmailSubmitListener(emailInput, callback, dialog, button))
                    sheet.show()
                }
            }
            1 -> fragment.selectCurrency(PaymentProvider.Currency)
            2 -> fragment.selectCurrency(PaymentProvider.IntlCurrency)
            3 -> fragment.selectCurrency(PaymentProvider.CryptoCurrency)
            4 -> {
                val context = fragment.requireContext()
                // Price and currency are read when the click happens, not when the listener is
                // built, so the request uses the fragment's current selection.
                val priceId = fragment.price.id
                val payment = fragment.currencyType.value
                val callback = MultiCallback(fragment, 5)
                val session = SecureSettings(context)
                val paymentRequest = JsonObject()
                // With no stored user, getUser gives null, and Gson adds the "email" property as
                // JSON null.
                paymentRequest.addProperty("email", session.getUser())
                paymentRequest.addProperty("priceId", priceId)
                paymentRequest.addProperty("platform", "ANDROID")
                paymentRequest.addProperty("paymentProvider", payment)
                var baseUrl = ""
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val preferenceValue = preferences.getString("api", "")
                // A missing preference leaves baseUrl empty, which sends it into the fallback
                // below.
                if (preferenceValue != null) baseUrl = preferenceValue
                // The "api" preference wins when it is non-blank. Otherwise the first of
                // "api_payment_urls" is used, and the built-in default applies when that is blank.
                if (baseUrl.trim().isEmpty()) {
                    // Only the text before the first '|' is kept, so "a/|b/" yields "a/". A value
                    // with no '|' is used whole.
                    baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("api_payment_urls", "https://api.service.example/api/")?.substringBefore("|") ?: ""
                    if (baseUrl.isBlank()) {
                        baseUrl = "https://api.service.example/api/"
                    }
                }
                // Таймаут 5 секунд
                val TIMEOUT_CONNECT_SEC = 5L
                val TIMEOUT_READ_SEC = 5L
                val TIMEOUT_WRITE_SEC = 5L
                // Retrofit rejects a base URL whose path does not end in '/', so whichever value
                // was chosen above must keep its trailing slash. The main-thread callback executor
                // lets the response handler touch views.
                val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(ContextCompat.getMainExecutor(context))
                    .client(
                        OkHttpClient.Builder()
                            .connectTimeout(TIMEOUT_CONNECT_SEC, TimeUnit.SECONDS)
                            .readTimeout(TIMEOUT_READ_SEC, TimeUnit.SECONDS)
                            .writeTimeout(TIMEOUT_WRITE_SEC, TimeUnit.SECONDS)
                            .addInterceptor(AuthInterceptor(context))
                            .build()
                    )
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                val apiService = retrofit.create(ApiService::class.java)
                val paymentCall = apiService.createPayment(paymentRequest) as Call<Any?>
                // enqueue returns at once. The outcome arrives later through ViewBindingCallback,
                // which holds the MultiCallback built above.
                paymentCall.enqueue(ViewBindingCallback(callback, context, 6))
            }
            else -> {
                // requireActivity throws if no activity is attached, so the null-safe finish below
                // only runs once an activity is known to exist.
                val activity = fragment.requireActivity()
                fragment.startActivity(
                    Intent(
                        activity,
                        StartActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                fragment.activity?.finish()
            }
        }
    }

}
