/*
 * Gson model of one leak source, with name and date as strings.
 */
package com.lanriza.vpn.models

import com.google.gson.annotations.SerializedName

data class LeakCheckSource(@SerializedName("name") var name:String, @SerializedName("date") var date:String)
