/*
 * Server location parsed by Gson, with paid and free availability and workloads.
 */
package com.lanriza.vpn.models

import com.google.gson.annotations.SerializedName

open class Location(
    @SerializedName("id") var id: String = "",
    @SerializedName("name") var name: String = "",
    @SerializedName("paid") var isPaid: Boolean = false,
    @SerializedName("free") var isFree: Boolean = false,
    @SerializedName("workload") var workload: Long = 0,
    @SerializedName("free_workload") var workloadFree: Long = 0,
    @SerializedName("paid_workload") var workloadPaid: Long = 0,
    var ping: Int = -1
)
