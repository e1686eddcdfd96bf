/*
 * Robolectric tests of the subscription screen, run against the backend that WithBackend provides
 * as `backend`. Each test opens SubscriptionActivity, waits for its SubscriptionFragment to have a
 * view, and drives the fragment through its binding. From there the tests check the loaded plan
 * list and the chosen price, the error paths while plans load, and the e-mail sheet followed by
 * one payment per provider. MainActivity.savedEntries is static state that the screen fills once
 * plans load, so it is cleared before each test.
 */
package app.ui2

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import app.vpn.api.ApiClient
import app.vpn.api.PaymentCallback
import app.vpn.api.ResponseCallback
import app.vpn.api.SecureSettings
import app.vpn.util.VpnHelpers
import backend.Backend
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.lanriza.vpn.R
import com.lanriza.vpn.models.ApiObject
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.ui.activities.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Call
import retrofit2.Response
import java.net.URL
import testing.WithBackend

/** The Diamond screen: plans from the backend stand-in, the e-mail step and the payments. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionScreenTest : WithBackend(100) {
    @Before
    fun start() {
        // Cleared because the static list outlives a test: the list test expects it filled, and
        // the error test expects it to stay null.
        MainActivity.savedEntries = null
    }

    /**
     * setup() takes the activity through create, start and resume. The fragment is then polled
     * for, because it only counts as ready once its view exists.
     */
    private fun openScreen(): SubscriptionFragment {
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        var fragment: SubscriptionFragment? = null
        // The cast throws if the first fragment is of another type. The variable is written inside
        // the lambda so that the value from the last, successful poll is the one returned.
        waitUntil { fragment = activity.supportFragmentManager.fragments.firstOrNull() as SubscriptionFragment?; fragment?.view != null }
        return fragment!!
    }

    /** The screen with its plans listed and laid out. */
    private fun openPlans(): SubscriptionFragment = openScreen().also { fragment ->
        waitUntil { fragment.binding.itemsList.findViewHolderForAdapterPosition(2) != null }
    }

    /**
     * The !! throws if that row is not laid out, so callers first wait for the position to have a
     * view holder.
     */
    private fun item(fragment: SubscriptionFragment, position: Int): View =
        fragment.binding.itemsList.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun plansListedOneChosenAndDiscountShown() {
        // openPlans waits for position 2, so all three rows exist before their text is read.
        val fragment = openPlans()
        // The 90-day plan is left out; the last plan is chosen, 2700 ₽ against 12 × 300 ₽.
        assertEquals(listOf("p30", "p180", "p365"), MainActivity.savedEntries!!.map { it.id })
        // A hidden footer marks loading as finished, the same check the error test makes.
        assertEquals(View.GONE, fragment.binding.footer.root.visibility)
        assertEquals("p365", fragment.price.id)
        // The discount is 1 − 2700 / 3600 = 0.25, which shows as 25%.
        assertEquals("25%", fragment.binding.titleText.text.toString())
        assertEquals("2700 ₽", fragment.binding.labelOne.text.toString())
        assertEquals("-25%", item(fragment, 2).findViewById<TextView>(R.id.text_price_discount).text.toString())

        // Clicking a row changes the chosen price and the title discount at once.
        item(fragment, 1).performClick()
        assertEquals("p180", fragment.price.id)
        assertEquals("17%", fragment.binding.titleText.text.toString())
        assertEquals(View.VISIBLE, fragment.binding.section5.visibility)
        // Only the chosen plan keeps its radio checked.
        val list = fragment.binding.itemsList
        // The check is polled because the rows are rebound after the click. A row not yet bound
        // maps to null, so the list only matches once all three rows are bound.
        waitUntil { (0..2).map { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<RadioButton>(R.id.radio_btn)?.isChecked } == listOf(false, true, false) }

        val activity = fragment.requireActivity()
        // The back button finishes the activity rather than going back within the screen.
        activity.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)

        // A 7-day plan at no cost, shorter than one 30-day block: listed and chosen, with no discount.
        backend.api.offerPlans(JsonParser.parseString("""[{"id": "p7", "duration": 7, "price": 0, "priceUsd": 0, "discount": 0}]""").asJsonArray)
        // Cleared again so the second screen starts from the same empty state as the first.
        MainActivity.savedEntries = null
        val week = openScreen()
        // Only position 0 is awaited, since just one plan is offered.
        waitUntil { week.binding.itemsList.findViewHolderForAdapterPosition(0) != null }
        assertEquals("p7", week.price.id)
        // With a zero discount the row shows "0%" rather than hiding the label.
        assertEquals("0%", item(week, 0).findViewById<TextView>(R.id.text_price_discount).text.toString())
    }

    @Test
    fun plansErrorsStopTheSpinnerAndShowTheError() {
        // The two overloads split the work: this one checks a fragment that is already open, and
        // the next one opens a fresh screen and waits for its toast.
        fun assertErrorShown(fragment: SubscriptionFragment, message: String) {
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, fragment.binding.footer.root.visibility)
            assertNull(MainActivity.savedEntries)
        }
        fun assertErrorShown(message: String): SubscriptionFragment {
            // Reset first, so the wait below sees this screen's toast and not one left from an
            // earlier case.
            ShadowToast.reset()
            val fragment = openScreen()
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            assertErrorShown(fragment, message)
            return fragment
        }
        // No plans on offer
        backend.api.offerPlans(JsonArray())
        val fragment = assertErrorShown(app.getString(R.string.toast_response_error))
        // An answer without a list of plans
        fragment.setLoadState(SubscriptionFragment.LoadState.Loading)
        ShadowToast.reset()
        ResponseCallback(app, PriceListCallback(fragment), 5).onResponse(ApiClient.getApiService(app).plans as Call<Any>, Response.success(ApiObject("OK", null)))
        assertErrorShown(fragment, app.getString(R.string.toast_response_error))
        // Server error, with the server's message: the saved endpoint has no API
        PreferenceManager.getDefaultSharedPreferences(app).edit { putString("api", "https://api.service.example/none/") }
        assertErrorShown("No such file")
        // Network failure
        backend.stop()
        assertErrorShown(app.getString(R.string.toast_connection_error_notice))
        // Reassigned so the field holds a running backend again after the stop above.
        backend = Backend.startHere()
    }

    @Test
    fun paymentAsksForEmailThenEachProviderCreatesAnUnpaidPayment() {
        signIn(false)
        val fragment = openPlans()
        // Reads back the stored user and subscription that the later assertions check.
        val session = SecureSettings(app)

        // saveButton opens the bottom sheet, and the latest dialog is taken to be that sheet. The
        // sheet is returned so callers can check whether it stayed open.
        fun submit(email: String): BottomSheetDialog {
            fragment.binding.saveButton.performClick()
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            sheet.findViewById<EditText>(R.id.et_email)!!.setText(email)
            sheet.findViewById<Button>(R.id.btn_enter_email)!!.performClick()
            return sheet
        }
        // Empty: the sheet closes and nothing is sent.
        assertFalse(submit("").isShowing)
        // Invalid: the backend refuses it.
        val sheet = submit("not-an-email")
        // Waits for the backend's refusal to arrive as a toast; the sheet stays open and no user
        // is stored.
        waitUntil { ShadowToast.getTextOfLatestToast()?.toString() == "Invalid e-mail" }
        assertTrue(sheet.isShowing)
        assertNull(session.user)
        assertEquals(View.GONE, fragment.binding.scrollOne.visibility)

        submit("buyer@example.com")
        // A valid address reveals scrollOne and stores the address as the user.
        waitUntil { fragment.binding.scrollOne.visibility == View.VISIBLE }
        assertEquals("buyer@example.com", session.user)

        fun refreshSubscription() {
            var done = false
            // The fetch reports back through the callback. onError throws, so any failure there
            // fails the test instead of leaving the flag false.
            ApiClient.fetchSubscription(app, object : PaymentCallback {
                override fun onSuccess(data: Any?) { done = true }
                override fun onError(code: Int, message: String) = throw AssertionError(message)
            })
            waitUntil { done }
        }
        // Payments go to the first of the payment endpoints the remote config gave.
        VpnHelpers.savePaymentApis(app, listOf(backend.host(), "api.service.example"))
        var paymentId = ""
        // Each section button selects one provider. backButton then starts the payment, and its
        // page is opened as an activity whose data is the payment URL.
        for ((button, provider) in listOf(fragment.binding.section1 to "YOOKASSA",
                fragment.binding.section4 to "STRIPE", fragment.binding.section2 to "HELEKET")) {
            button.performClick()
            assertTrue(button.isSelected)
            fragment.binding.backButton.performClick()
            var url: String? = null
            waitUntil { url = shadowOf(app).nextStartedActivity?.dataString; url != null }
            assertEquals(backend.host(), URL(url).authority)
            // Reading the URL fetches the payment back as JSON, which shows the chosen plan (p365,
            // the default) and that it is unpaid.
            val payment = JsonParser.parseString(URL(url).readText()).asJsonObject
            assertEquals(provider, payment.get("provider").asString)
            assertEquals("p365", payment.get("priceId").asString)
            assertFalse(payment.get("paid").asBoolean)
            paymentId = payment.get("id").asString
            refreshSubscription()
            assertFalse(session.subscription!!.isPaid())
        }
        // Only the last payment is marked paid, and one paid payment is enough for the refreshed
        // subscription to report paid.
        backend.api.markPaid(paymentId)
        refreshSubscription()
        assertTrue(session.subscription!!.isPaid())
    }
}
