/*
 * Gson model of a plan's duration, cost and discount.
 */
package com.lanriza.vpn.models

import com.google.gson.annotations.SerializedName

data class Price(
        @SerializedName("id") var id:String = "",
        @SerializedName("duration") var duration: Long = 0,
        @SerializedName("price") var cost: Long = 0,
        @SerializedName("priceUsd") var costUsd: Long = 0,
        @SerializedName("discount") var discount: Long = 0
){
        /**
         * A nonzero discount replaces cost outright: cost 500 with discount 400 gives 400, and
         * discount 0 gives 500.
         */
        val effectiveCost:Long
                get() = if (this.discount == 0L) this.cost else this.discount
}
