/*
 * Shows the device id and the API host in use, and wires four buttons to one listener type told
 * apart by codes 0 to 3. The shown address is resolved from the default shared preferences and
 * trimmed for display. A non-empty API_RESPONSE extra appears as a toast whenever the activity
 * starts.
 */
package com.lanriza.vpn.ui.activities

import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.preference.PreferenceManager
import com.hjq.toast.Toaster
import binding.ApiBinding
import app.callbacks.ApiActivityClickListener
import app.vpn.api.SecureSettings
import ui.listeners.BaseActivity

class ApiActivity : BaseActivity() {
    val binding: ApiBinding by lazy { ApiBinding.inflate(this.layoutInflater) }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        this.enableEdgeToEdge()

        this.setContentView(this.binding.rootView)

        // Pads the root by the system bar insets so content is not drawn under the bars after
        // edge-to-edge. The insets are returned, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this.binding.rootView) { view: View, insets: WindowInsetsCompat ->
            val systemBars: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        this.binding.settingsButton.setOnClickListener(ApiActivityClickListener(this, 0))

        this.binding.saveButton.setOnClickListener(ApiActivityClickListener(this, 1))

        this.binding.cancelButton.setOnClickListener(ApiActivityClickListener(this, 2))

        this.binding.copyButton.setOnClickListener(ApiActivityClickListener(this, 3))

        val secureSettings = SecureSettings(this)
        val defaultValue = "https://api.backend.example/api/"
        // A non-blank "api" preference wins; otherwise the first of "api_core_urls", falling back
        // to the default address when that is missing or blank.
        var apiAddress: String = (PreferenceManager.getDefaultSharedPreferences(this).getString("api", "")
            ?: "").ifBlank { PreferenceManager.getDefaultSharedPreferences(this)
            .getString("api_core_urls", defaultValue)?.substringBefore("|")?.ifBlank { defaultValue } ?: defaultValue }
        apiAddress = if (apiAddress.isEmpty()) apiAddress else apiAddress
            .replace("https://", "")
            .replace("/api/", "")
        // The device id comes from SecureSettings, and the API text comes from the preferences
        // resolved above.
        this.binding.hwidText.text = "HWID: " + secureSettings.getDeviceId()
        this.binding.apiText.text = "API: " + apiAddress
    }

    override fun onStart() {
        super.onStart()

        // This is read in onStart, so the toast shows again on every return to the foreground
        // while the intent still carries the extra.
        val message: String? = this.intent.getStringExtra("API_RESPONSE")

        message?.takeIf { it.isNotEmpty() }?.let { Toaster.show(it) }
    }
}
