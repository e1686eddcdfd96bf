/*
 * Builds one of two settings panels in the same layout, chosen by the GENERAL_ENTER intent extra.
 * One is the connection panel, with the routing-mode spinner, app proxy and rules buttons, and the
 * fragment and mux switches. The other is the app panel, with language and protocol spinners, the
 * endpoint, the green-button switch, the version, the device id and the account actions. The
 * binding, session settings, MMKV store and language setter are all created lazily; onCreate reads
 * binding first, so the layout exists before either panel is filled. Each spinner is seeded from
 * stored values and marked through both setSelection and the adapter's selectedPosition before its
 * listener is attached.
 */
package com.lanriza.vpn.ui.activities

import app.ui.SpinnerAdapter
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.preference.PreferenceManager
import app.vpn.api.SecureSettings
import app.vpn.api.VpnProtocol
import ui.listeners.BaseActivity
import app.binding.SettingsBinding
import app.callbacks.ConnectionSwitchListener
import app.callbacks.FragmentMuxSwitchListener
import app.callbacks.ProtocolSpinnerListener
import callbacks.SettingsClickListener
import app.callbacks.SettingsScreenFactory
import app.callbacks.SettingsSpinnerListener
import com.lanriza.vpn.R
import com.tencent.mmkv.MMKV
import kotlin.jvm.internal.Ref
import app.vpn.storage.MmkvManager
import app.settings.LazyFactory
import app.widget.ConnectivityChecker

class SettingsActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun restartMain(activity: SettingsActivity) {
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
            // MainActivity starts as the only one, and finish() also ends this instance.
            val restartIntent = Intent(activity.applicationContext, MainActivity::class.java)
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(restartIntent)
            activity.finish()
        }
    }

    private val bindingLazy: Lazy<SettingsBinding> = lazy(SettingsScreenFactory(this, 0) as () -> SettingsBinding)
    val binding get() = bindingLazy.value

    private val sessionLazy: Lazy<SecureSettings> = lazy(SettingsScreenFactory(this, 1) as () -> SecureSettings)
    val session get() = sessionLazy.value
    private val storageLazy: Lazy<MMKV> = lazy(LazyFactory(13) as () -> MMKV)
    val storage get() = storageLazy.value
    val languageSetterLazy = lazy(SettingsScreenFactory(this, 2))

    var lastSelection: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(binding.rootView)
        // Only the top margin follows the status-bar inset, unlike the padding on all sides in
        // RoutingSettingsActivity. Setting layoutParams again makes the view lay out with the new
        // margin.
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootView) { view: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = insets.top
            view.layoutParams = layoutParams

            windowInsets
        }

        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.title = ""

        binding.toolbar.backButton.setOnClickListener(
            SettingsClickListener(this, 6)
        )
        binding.backFirstButton?.setOnClickListener(
            SettingsClickListener(this, 9)
        )
        binding.backSecondButton?.setOnClickListener(
            SettingsClickListener(this, 10)
        )

        // If the extra is missing, this is false, so a plain launch shows the app panel.
        val isAdvancedFlow = intent.getBooleanExtra("GENERAL_ENTER", false)
        if (isAdvancedFlow) {
            binding.scrollView.visibility = View.GONE
            binding.advancedScroll.visibility = View.VISIBLE

            binding.toolbar.titleText.text = getString(R.string.settings_connection)
            binding.toolbar.titleText.isSelected = true

            val routingOptions = resources.getStringArray(R.array.routing_mode)
            // The mode is stored as a string and parsed into an index in routing_mode. An unset
            // key yields "0", and a null result also falls back to 0, so the first option is the
            // default.
            val storedRouting = storage.decodeString("pref_routing_mode", "0")?.toInt() ?: 0

            binding.routingSpinner.adapter = SpinnerAdapter(this, routingOptions)
            // setSelection moves the spinner, while selectedPosition tells the custom adapter
            // which row to mark. notifyDataSetChanged redraws the rows with the new mark.
            binding.routingSpinner.setSelection(storedRouting)
            (binding.routingSpinner.adapter as SpinnerAdapter).apply {
                selectedPosition = storedRouting
                notifyDataSetChanged()
            }
            // Attached only after the selection is set, and given the stored index as its starting
            // value.
            binding.routingSpinner.onItemSelectedListener = SettingsSpinnerListener(storedRouting, this, 1)

            binding.appProxyButton.setOnClickListener(
                SettingsClickListener(this, 11)
            )
            binding.rulesButton.setOnClickListener(
                SettingsClickListener(this, 12)
            )

            // Both switches default to true when unset.
            binding.fragmentSwitch.isChecked = storage.decodeBool("pref_fragment_enabled", true)
            binding.fragmentSwitch.setOnCheckedChangeListener(FragmentMuxSwitchListener(this, 0))
            binding.muxSwitch.isChecked = storage.decodeBool("pref_mux_enabled", true)
            binding.muxSwitch.setOnCheckedChangeListener(FragmentMuxSwitchListener(this, 1))
        } else {
            binding.scrollView.visibility = View.VISIBLE
            binding.advancedScroll.visibility = View.GONE

            binding.toolbar.titleText.text = getString(R.string.settings_app)
            binding.toolbar.titleText.isSelected = true

            // Each label is a flag emoji, three spaces, then the localized name. The order, ru
            // then en, must match the indexes computed for activeIndex below.
            val languages = arrayOf(
                "${ConnectivityChecker.flagEmoji("ru")}   ${
                    getString(R.string.settings_language_ru)
                }",
                "${ConnectivityChecker.flagEmoji("us")}   ${
                    getString(R.string.settings_language_en)
                }"
            )

            val currentLanguage = session.language
            // ru maps to 0 and en maps to 1. Any other or missing language, for example "de",
            // gives 0.
            val activeIndex = if (currentLanguage == "ru") 0 else if (currentLanguage == "en") 1 else 0

            binding.languageSpinner.adapter = SpinnerAdapter(this, languages)
            binding.languageSpinner.setSelection(activeIndex)
            (binding.languageSpinner.adapter as SpinnerAdapter).apply {
                selectedPosition = activeIndex
                notifyDataSetChanged()
            }
            binding.languageSpinner.onItemSelectedListener = SettingsSpinnerListener(activeIndex, this, 0)

            val vpnTypeValues = VpnProtocol.values()
            // Labels are filled in enum order, so spinner position i always stands for
            // vpnTypeValues[i].
            val vpnTypeNames = Array<String>(vpnTypeValues.size) { "" }
            // An IntRef holder is used so that ProtocolSpinnerListener receives the same holder
            // object this loop writes into.
            val currentVpnTypeIndex = Ref.IntRef()
            // Stays -1 unless some enum name matches in the loop below.
            currentVpnTypeIndex.element = -1

            for (index in vpnTypeValues.indices) {
                // Any enum name containing Auto shows the localized auto label; every other name
                // is shown as is.
                vpnTypeNames[index] = if (vpnTypeValues.get(index).name.contains("Auto")) {
                    getString(R.string.settings_protocol_auto)
                } else {
                    vpnTypeValues.get(index).name
                }

                val selectedKey = vpnTypeValues.get(index).name
                val storedKey = session.protocol

                // Picks the first protocol whose value contains the stored key, or Auto if none
                // does. This does not depend on index, so every pass gets the same result.
                val mappedSelectedType = VpnProtocol.entries.firstOrNull { it.value.contains(storedKey) } ?: VpnProtocol.Auto

                // Matching uses contains on names, so the last index whose name contains the
                // mapped name wins. For example, if the mapped protocol is Auto, any name
                // containing Auto matches.
                if (selectedKey.contains(mappedSelectedType.name)) {
                    currentVpnTypeIndex.element = index
                }
            }

            binding.protocolSpinner.adapter = SpinnerAdapter(this, vpnTypeNames)
            binding.protocolSpinner.setSelection(currentVpnTypeIndex.element)
            (binding.protocolSpinner.adapter as SpinnerAdapter).apply {
                selectedPosition = currentVpnTypeIndex.element
                notifyDataSetChanged()
            }
            // Gets the same index holder and the enum array in spinner order.
            binding.protocolSpinner.onItemSelectedListener = ProtocolSpinnerListener(currentVpnTypeIndex, this, vpnTypeValues)

            // A missing key gives an empty string, so the default point label is shown.
            val savedEndpoint = PreferenceManager.getDefaultSharedPreferences(this).getString("api", "") ?: ""
            if (TextUtils.isEmpty(savedEndpoint)) {
                binding.pointText.text = getString(R.string.settings_point_default)
            } else {
                binding.pointText.text = savedEndpoint.replace("https://", "").replace("/api/", "")
            }
            binding.pointLayout.setOnClickListener(
                SettingsClickListener(this, 0)
            )

            // This flag is read from MmkvManager.settingsStorage(), not from the storage field
            // used for routing, fragment and mux. It defaults to false.
            binding.greenButtonSwitch.isChecked = MmkvManager.settingsStorage().decodeBool("pref_green_connection_button", false)
            binding.greenButtonSwitch.setOnCheckedChangeListener(ConnectionSwitchListener(0))

            binding.versionText.text = "4.16.84"
            binding.versionText.setOnClickListener(
                SettingsClickListener(this, 1)
            )
            binding.deviceIdText.text = session.deviceId
            binding.deactivateButton.setOnClickListener(
                SettingsClickListener(this, 2)
            )
            binding.deleteButton.setOnClickListener(
                SettingsClickListener(this, 3)
            )
            binding.logoutButton.setOnClickListener(
                SettingsClickListener(this, 4)
            )
        }
    }
}
