package app.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.PriceItemBinding
import app.widget.ConnectivityChecker
import com.google.android.flexbox.FlexboxLayoutManager
import com.lanriza.vpn.R
import com.lanriza.vpn.models.Price
import kotlin.math.roundToInt

/**
 * Lays out price plans two to a row and marks one as selected. The first plan in prices is the
 * per-30-day baseline that every discount is measured against.
 */
class PriceAdapter(
    val context: Context,
    val prices: ArrayList<Price>,
    val onItemClick: (Price) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * -1 means no plan is selected; it is compared against each bound position.
     */
    var selectedPosition = -1

    override fun getItemCount(): Int {
        return prices.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val priceHolder = holder as PriceHolder
        val price = prices[position]

        // Discount in percent against paying the first plan's price for the same number of months
        val months = price.duration / 30
        // Example: first plan costs 300 and this plan lasts 90 days, so months is 3 and fullCost
        // is 900; a cost of 720 gives a discount of 20. Durations under 30 days give months 0 and
        // fullCost 0, which counts as no discount.
        val fullCost = prices.first().cost * months
        // Integer division in months drops leftover days, so a 45-day plan is compared against one
        // month's price.
        val discount = if (fullCost == 0L) 0 else ((fullCost - price.cost).toDouble() / fullCost * 100).roundToInt()

        // A new listener is set on every bind because holders are recycled across positions.
        priceHolder.itemPriceBinding.layoutRoot.setOnClickListener(PriceClickListener(this, priceHolder, price))

        // With an odd number of prices the last one spans the full row
        (priceHolder.itemView.layoutParams as FlexboxLayoutManager.LayoutParams).apply {
            // Example: with 5 prices, positions 0 to 3 take half a row each and position 4 takes
            // the whole row.
            flexBasisPercent = if (prices.size % 2 == 1 && position == prices.size - 1) 1.0f else 0.5f
            priceHolder.itemView.layoutParams = this
        }

        when (position) {
            selectedPosition -> {
                priceHolder.itemPriceBinding.radioBtn.isChecked = true
                priceHolder.itemPriceBinding.layoutRoot.background = ContextCompat.getDrawable(context, R.drawable.rounded_price_button_a)
                priceHolder.itemPriceBinding.layoutDiscount.background = ContextCompat.getDrawable(context, R.drawable.rounded_price_discount_a)
                priceHolder.itemPriceBinding.textPriceDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorTextPriceDiscountA))
                // The other branches set the duration text back to white, so a recycled holder
                // loses this colour after leaving the selected position.
                priceHolder.itemPriceBinding.textPriceDuration.setTextColor(Color.parseColor("#80FFFFFF"))
            }

            else -> if (discount != 0) {
                priceHolder.itemPriceBinding.radioBtn.isChecked = false
                priceHolder.itemPriceBinding.layoutRoot.background = ContextCompat.getDrawable(context, R.drawable.rounded_price_button_b)
                priceHolder.itemPriceBinding.layoutDiscount.background = ContextCompat.getDrawable(context, R.drawable.rounded_price_discount_b)
                priceHolder.itemPriceBinding.textPriceDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorTextPriceDiscountB))
                priceHolder.itemPriceBinding.textPriceDuration.setTextColor(Color.WHITE)
            } else {
                priceHolder.itemPriceBinding.radioBtn.isChecked = false
                priceHolder.itemPriceBinding.layoutRoot.background = ContextCompat.getDrawable(context, R.drawable.rounded_price_button_c)
                priceHolder.itemPriceBinding.layoutDiscount.background = ContextCompat.getDrawable(context, R.drawable.rounded_price_discount_c)
                priceHolder.itemPriceBinding.textPriceDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorTextPriceDiscountC))
                priceHolder.itemPriceBinding.textPriceDuration.setTextColor(Color.WHITE)
            }
        }

        priceHolder.itemPriceBinding.textPriceDuration.text = ConnectivityChecker(context, 1).premiumDuration(price.duration)
        priceHolder.itemPriceBinding.textPriceCost.text = "${price.effectiveCost} \u20bd"
        // A negative discount, when a plan costs more than the baseline rate, already carries its
        // own minus sign.
        priceHolder.itemPriceBinding.textPriceDiscount.text = if (discount > 0) "-$discount%" else "$discount%"
    }

    /**
     * Selects the last plan and hands it to onItemClick, as a tap on it would.
     */
    fun jumpToEnd() {
        if (prices.isEmpty()) return
        selectedPosition = prices.size - 1
        onItemClick(prices[selectedPosition])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PriceHolder(PriceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
