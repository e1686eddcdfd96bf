/*
 * Gson model of a leak lookup: success flag, match count, exposed field names, sources and a
 * timestamp string.
 */
package com.lanriza.vpn.models

import com.google.gson.annotations.SerializedName

data class LeakCheckResult(
    @SerializedName("success") var success: Boolean = false,
    @SerializedName("found") var found:Int,
    @SerializedName("fields") var fields:List<String>,
    @SerializedName("sources") var sources:List<LeakCheckSource>,
    @SerializedName("datetime") var datetime:String
)
