/*
 * Gson envelope of an API reply: a code plus an untyped response.
 */
package com.lanriza.vpn.models

import com.google.gson.annotations.SerializedName

data class ApiObject(
        @SerializedName("code") var code: String? = null,
        @SerializedName("response") var response: Any? = null,
)
