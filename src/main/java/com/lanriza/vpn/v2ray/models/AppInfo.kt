package com.lanriza.vpn.v2ray.models

import android.graphics.drawable.Drawable

/**
 * One installed app in the per-app proxy list; isSelected is 1 when the app is in the saved set.
 */
class AppInfo(
    val appName: String,
    val packageName: String,
    val appIcon: Drawable,
    private val systemApp: Boolean,
    var isSelected: Int
) {
    fun isSystemApp(): Boolean = systemApp
}
