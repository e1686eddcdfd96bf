/*
 * Shows the subscription plans, and the payment view for a chosen plan. On view creation the list
 * is hidden behind a loading footer. Prices come from the MainActivity.savedEntries cache or,
 * while that is still null, from an asynchronous plans request whose PriceListCallback fills the
 * cache and then calls back into loadPrices or setLoadState. Tapping a plan stores it in price and
 * recomputes the discount, and setupPremiumView crossfades from the list to the payment view.
 * selectCurrency and updateDiscount share currencyType and price, which decide every price label.
 */
package app.ui2

import retrofit2.Call
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.lanriza.vpn.R
import com.lanriza.vpn.models.Price
import com.lanriza.vpn.ui.activities.MainActivity
import app.binding.ProfileScreenBinding
import app.callbacks.HideOnAnimationEndListener
import app.ui.PriceAdapter
import app.vpn.api.ApiClient
import app.vpn.api.PaymentProvider
import app.vpn.api.ResponseCallback
import app.widget.ConnectivityChecker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

class SubscriptionFragment : Fragment() {



    /**
     * The plan currently picked in the list; the adapter callback in loadPrices replaces it, and
     * updateDiscount and setupPremiumView read it.
     */
    var price = Price()
    /**
     * The chosen payment option; it starts as PaymentProvider.Currency and is reapplied on every
     * onResume.
     */
    var currencyType = PaymentProvider.Currency

    lateinit var binding: ProfileScreenBinding

    enum class LoadState {

        Loading,

        Loaded
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Keeps the inflated binding in the field that onViewCreated, onResume and the other
        // methods dereference, so none of them may run before this.
        val binding = ProfileScreenBinding.inflate(layoutInflater).also { this.binding = it }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the stored currency so that the selection highlight and the discount labels
        // match currencyType when the fragment resumes.
        selectCurrency(currencyType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts on the plan list (scrollTwo), with the payment view (scrollOne) removed from the
        // layout.
        binding.scrollTwo.visibility = View.VISIBLE
        binding.scrollOne.visibility = View.GONE
        setLoadState(LoadState.Loading)

        binding.itemsList.layoutManager = FlexboxLayoutManager(requireContext()).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
        }
        binding.itemsList.layoutAnimation = AnimationUtils.loadLayoutAnimation(
            requireContext(), R.anim.layout_animation
        )
        // A null cache means no prices have been fetched yet; otherwise the cached list is reused
        // without a network call.
        if (MainActivity.savedEntries == null) {

            val context = requireContext()
            val apiService = ApiClient.getApiService(context)
            // The request runs asynchronously; its result reaches PriceListCallback, which later
            // calls loadPrices or setLoadState on this fragment.
            val call = apiService.plans as Call<Any>
            call.enqueue(
                ResponseCallback(context, PriceListCallback(this), 5)
            )
        } else {
            loadPrices()
        }



        // The save button's handler is built with code 0; setupPremiumView gives the payment
        // sections codes 1 to 3 and the back button code 4.
        binding.saveButton.setOnClickListener(PremiumClickListener(this, 0))
    }

    /**
     * Stores the type and recomputes the discount for it, then selects exactly one section:
     * section1 for Currency, section4 for IntlCurrency, section2 for CryptoCurrency and section3
     * for GoogleCurrency.
     */
    fun selectCurrency(type: PaymentProvider) {
        currencyType = type
        updateDiscount()
        // The highlight is skipped while the fragment has no context, but the discount above is
        // still recomputed.
        if (context != null) {
            when (type) {

                PaymentProvider.Currency -> {
                    binding.section1.isSelected = true
                    binding.section4.isSelected = false
                    binding.section2.isSelected = false
                    binding.section3.isSelected = false
                }

                PaymentProvider.IntlCurrency -> {
                    binding.section1.isSelected = false
                    binding.section4.isSelected = true
                    binding.section2.isSelected = false
                    binding.section3.isSelected = false
                }

                PaymentProvider.CryptoCurrency -> {
                    binding.section1.isSelected = false
                    binding.section4.isSelected = false
                    binding.section2.isSelected = true
                    binding.section3.isSelected = false
                }

                PaymentProvider.GoogleCurrency -> {
                    binding.section1.isSelected = false
                    binding.section4.isSelected = false
                    binding.section2.isSelected = false
                    binding.section3.isSelected = true
                }
            }
        }
    }

    /**
     * Switches from the plan list to the payment view for the current price and fills in the plan
     * name, the current time and the end date.
     */
    fun setupPremiumView() {
        val prem = binding.scrollTwo
        val buy = binding.scrollOne
        prem.visibility = View.VISIBLE
        // Both views are made visible first so that the 300 ms fade-out of the list and the
        // fade-in of the payment view run together.
        buy.visibility = View.VISIBLE

        val alphaOut = ObjectAnimator.ofFloat(prem, "alpha", 1f, 0f).apply {
            duration = 300L
        }

        val alphaIn = ObjectAnimator.ofFloat(buy, "alpha", 0f, 1f).apply {
            duration = 300L
        }
        val animatorSet = AnimatorSet()
        animatorSet.play(alphaOut).with(alphaIn)
        animatorSet.addListener(HideOnAnimationEndListener(prem, 2))
        animatorSet.start()


        binding.labelFour.text = buildString {
            append(getString(R.string.subscription_payment_name_value))
            append(" ")
            append(ConnectivityChecker(requireContext(), 1).premiumDuration(price.duration))
        }
        // labelFive gets the current local date and time.
        val date = Calendar.getInstance().time
        binding.labelFive.text = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(date)

        // The end date is now plus the plan duration in days; a 30-day plan shown on 01/01 at
        // 10:00 ends on 31/01 at 10:00.
        val end = price.duration.toLong()
        binding.labelThree.text = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, end.toInt())
        }.time.let { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(it) }

        binding.section1.setOnClickListener(PremiumClickListener(this, 1))
        binding.section4.setOnClickListener(PremiumClickListener(this, 2))
        binding.section2.setOnClickListener(PremiumClickListener(this, 3))
        // section3 is hidden in this view, so only section1, section4 and section2 get click
        // handlers here.
        with(binding.section3) {
            visibility = View.GONE
        }
        // Recomputed so that the labels reflect the price chosen before this view was shown.
        updateDiscount()

        binding.backButton.setOnClickListener(PremiumClickListener(this, 4))
    }

    /**
     * Fills the price labels for price under the current currencyType. It compares that price with
     * the first saved entry's cost multiplied by the number of whole 30-day periods, and shows
     * section5 only when the saving percent is positive. Does nothing while the cache is null or
     * empty.
     */
    fun updateDiscount() {
        val list = MainActivity.savedEntries
        if (!list.isNullOrEmpty()) {

            when (currencyType) {
                PaymentProvider.Currency -> {
                    val targetPeriod = price.duration / 30
                    val originPeriod = list[0].cost * targetPeriod

                    // Integer math: a 180-day plan gives targetPeriod 6; with a 30-day cost of
                    // 300, originPeriod is 1800, and a price of 1200 yields (600 / 1800 * 100)
                    // rounded to 33 percent. No plan, or one shorter than 30 days, gives no discount.
                    val percent = if (originPeriod == 0L) 0 else ((originPeriod - price.cost) / originPeriod.toDouble() * 100).roundToInt()

                    if (percent > 0) {
                        binding.section5.isVisible = true

                        binding.titleText.text = "${percent}%"
                        binding.labelTwo.text = "${price.cost - originPeriod} ₽"

                    } else {
                        binding.section5.isVisible = false
                    }

                    binding.labelOne.text = "${price.cost} ₽"
                }

                else -> {
                    // Every type other than Currency uses the costUsd fields and a dollar sign in
                    // place of cost and rubles.
                    val targetPeriod = price.duration / 30
                    val originPeriod = list[0].costUsd * targetPeriod

                    // Example: a 365-day plan gives 12 periods. With a first-entry costUsd of 5
                    // the base is 60, and a costUsd of 48 gives 12 / 60 * 100 = 20 percent.
                    val percent = if (originPeriod == 0L) 0 else ((originPeriod - price.costUsd) / originPeriod.toDouble() * 100).roundToInt()

                    if (percent > 0) {
                        binding.section5.isVisible = true

                        binding.titleText.text = "${percent}%"
                        binding.labelTwo.text = "$${abs(price.costUsd - originPeriod)}"

                    } else {
                        binding.section5.isVisible = false
                    }
                    binding.labelOne.text = "$${price.costUsd}"
                }
            }

        }

    }

    fun loadPrices() {
        // Declared before it is created so the item callback can refer to the adapter
        lateinit var adapter: PriceAdapter

        // Called both from the network callback and directly from onViewCreated; the loading
        // footer is cleared first, even when the cache is null.
        setLoadState(LoadState.Loaded)

        val list = MainActivity.savedEntries
        if (list != null) {
            // 90-day plans are not listed
            list.removeIf { it.duration == 90L }
            // removeIf edits the shared cache in place, so the filtered list is what later
            // fragments see. The click lambda stores the chosen plan, redraws all items and
            // refreshes the discount labels.
            adapter = PriceAdapter(requireContext(), list, { chosen -> price = chosen; adapter.notifyDataSetChanged(); updateDiscount() })
            binding.itemsList.adapter = adapter
            binding.itemsList.scheduleLayoutAnimation()
            adapter.jumpToEnd()
        }
    }

    /**
     * Toggles between the plan list and the footer shown while loading; the two are never visible
     * at the same time.
     */
    fun setLoadState(state: LoadState) {
        when (state) {

            LoadState.Loaded -> {
                binding.itemsList.visibility = View.VISIBLE
                binding.footer.root.visibility = View.GONE
            }

            LoadState.Loading -> {
                binding.itemsList.visibility = View.GONE
                binding.footer.root.visibility = View.VISIBLE
            }
        }
    }
}
