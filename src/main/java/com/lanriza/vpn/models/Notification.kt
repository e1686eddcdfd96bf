package com.lanriza.vpn.models

import com.google.gson.annotations.SerializedName

data class Notification(
    @SerializedName("id") var id: String? = null,
    @SerializedName("user") var userId: Int = 0,
    @SerializedName("time") var time: String? = null,
    @SerializedName("message") var message: String? = null,
    var isSeen: Boolean = false
)
