package app.ui2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.inputmethod.ScreenCallback
import androidx.fragment.app.Fragment

import app.callbacks.ConnectionSwitchListener
import app.callbacks.HideOnAnimationEndListener
import app.vpn.api.ApiClient
import app.vpn.api.ProtocolHelper
import app.vpn.api.SecureSettings
import app.vpn.api.VpnProtocol
import app.utils.AppUtils
import receiver.ConnectionReceiver
import app.vpn.storage.MmkvManager
import app.vpn.tasks.ResultCallback
import app.vpn.util.ShadowsocksImporter
import app.vpn.util.VpnHelpers
import app.widget.ConnectivityChecker

import com.google.gson.JsonObject
import com.hjq.toast.Toaster
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.lanriza.vpn.R
import com.lanriza.vpn.databinding.FragmentConnectionBinding
import com.lanriza.vpn.models.Location
import com.lanriza.vpn.ui.activities.MainActivity
import com.lanriza.vpn.v2ray.service.V2RayVpnService

import io.sentry.Sentry

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.abs

import org.json.JSONObject

/**
 * Fragment holding the VPN on/off switch. applyState drives the views through the four connection
 * states, connect and disconnect start each transition, startVpn hands the config to the matching
 * protocol, and onResume rebuilds the server panel and checks whether the VPN service is already
 * running.
 */
class ConnectionFragment : Fragment() {

    /**
     * Assigned in onCreateView, so every method that touches views, including the callbacks, must
     * run after that point.
     */
    lateinit var binding: FragmentConnectionBinding
    /**
     * Created in onCreateView. Its subscription, protocol, location and sharedPreferences are read
     * throughout this class.
     */
    lateinit var session: SecureSettings
    /**
     * Holds only the most recent set. crossFade and dimView each replace it with a new AnimatorSet
     * on every call.
     */
    private lateinit var animatorSet: AnimatorSet

    /**
     * Non-null only between onResume and onPause, so it is registered and unregistered exactly
     * once per resume.
     */
    private var receiver: ConnectionReceiver? = null

    /**
     * Only Connected and Disconnected write session.connectionStatus. The two in-between states
     * change nothing but views.
     */
    enum class ConnectionState {
        Connected, Connecting, Disconnecting, Disconnected
    }

    /**
     * Registered as a property initializer because registerForActivityResult has to be called
     * while the fragment is being created, before it is started.
     */
    val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ScreenCallback(this, 0))

    /**
     * onSuccess ignores its Boolean and rereads "config" from preferences when it is called, so
     * the config must be stored before success is reported.
     */
    private val connectionCallback = object : ResultCallback<Boolean, Exception> {
        override fun onSuccess(data: Boolean) {
            // A missing config arrives as null, and startVpn treats that like any other start
            // failure.
            startVpn(session.sharedPreferences.getString("config", null))
        }

        override fun onFailure(exception: Exception) {
            applyState(ConnectionState.Disconnected)
            binding.btnSwitchOff.visibility = View.VISIBLE

            // Without the overlay permission, the failure opens the system overlay settings page
            // for this package instead of showing the retry toast.
            if (!Settings.canDrawOverlays(requireContext())) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    "package:${requireContext().packageName}".toUri()
                )
                // NEW_TASK lets the settings screen start as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else {
                Toaster.show(R.string.toast_connect_error_do_again_notice)
            }
        }
    }

    companion object {
        /**
         * Both views are made visible before animating so both alphas can be seen. The fade-out
         * and fade-in then run together over 200 ms, and the set is stored on the given fragment.
         */
        fun crossFade(fragment: ConnectionFragment, fadeOut: ImageView, fadeIn: ImageView) {
            fadeOut.visibility = View.VISIBLE
            fadeIn.visibility = View.VISIBLE

            val fadeOutAnimation = ObjectAnimator.ofFloat(fadeOut, "alpha", 1f, 0f)
            fadeOutAnimation.duration = 200

            val fadeInAnimation = ObjectAnimator.ofFloat(fadeIn, "alpha", 0f, 1f)
            fadeInAnimation.duration = 200

            fragment.animatorSet = AnimatorSet()
            fragment.animatorSet.play(fadeOutAnimation).with(fadeInAnimation)
            // The listener is attached to fadeOut with the code 1, and is called when the set
            // ends.
            fragment.animatorSet.addListener(HideOnAnimationEndListener(fadeOut, 1))
            fragment.animatorSet.start()
        }
    }

    /**
     * Instance shortcut that stores the animation on this fragment.
     */
    fun crossFade(outView: ImageView, inView: ImageView) = crossFade(this, outView, inView)

    /**
     * Animates from the view's current alpha to 0.8 over 200 ms. A view at alpha 1 dims to 0.8,
     * while one already at 0.8 shows no change.
     */
    private fun dimView(view: ImageView) {
        val dimAnimation = ObjectAnimator.ofFloat(view, "alpha", view.alpha, 0.8f)
        dimAnimation.duration = 200

        animatorSet = AnimatorSet()
        animatorSet.play(dimAnimation)
        animatorSet.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own layoutInflater and without the container, so the view
        // is not attached to a parent here.
        binding = FragmentConnectionBinding.inflate(layoutInflater)
        // Built before onViewCreated, which reads the subscription straight away.
        session = SecureSettings(requireContext())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Premium subscribers see the premium traffic layout with an expiry date. Everyone else
        // gets the plain traffic layout.
        if (session.subscription?.isPremium() == true) {
            binding.layoutInfoTraffic.visibility = View.GONE
            binding.layoutInfoTrafficPremium.visibility = View.VISIBLE

            // Converts the stored expiry from the pattern yyyy-MM-dd'T'HH:mm:ss to dd/MM/yyyy.
            // SimpleDateFormat.parse(String) reads from the start and may stop early, so trailing
            // text after the seconds is ignored. An empty value gives an empty label.
            binding.textUserSubExpired.text = session.subscription!!.expired.let {
                if (it.isEmpty()) {
                    return@let ""
                }

                try {
                    val parsedDate = SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss",
                        Locale.getDefault()
                    ).parse(it)

                    val formatter = SimpleDateFormat(
                        "dd/MM/yyyy",
                        Locale.getDefault()
                    )

                    return@let if (parsedDate != null) formatter.format(parsedDate) else ""
                } catch (exception: ParseException) {
                    // An unparsable expiry is reported to Sentry and shown as an empty label
                    // rather than failing the view.
                    Sentry.captureException(exception)
                    return@let ""
                }
            }
        } else {
            binding.layoutInfoTraffic.visibility = View.VISIBLE
            binding.layoutInfoTrafficPremium.visibility = View.GONE
        }

        // The server-info click handler, the region-dependent traffic handlers and all three blur
        // views are set up only when AppUtils allows server info.
        if (AppUtils.canShowServerInfo(requireContext())) {
            binding.layoutServerInfo.setOnClickListener(
                ActionClickListener(this, 0)
            )

            // When the region check is true, both traffic layouts become clickable with codes 1
            // and 2. Otherwise the traffic label is replaced by the free-info string and the plus
            // image is hidden.
            if (ConnectivityChecker(requireContext(), 0).isCisRegion()) {
                binding.layoutInfoTraffic.setOnClickListener(
                    ActionClickListener(this, 1)
                )

                binding.layoutInfoTrafficPremium.setOnClickListener(
                    ActionClickListener(this, 2)
                )
            } else {
                binding.textUserTrafficInfo.text = requireContext().getString(R.string.connection_info_free)
                binding.imgPlus.visibility = View.GONE
            }

            // requireActivity would throw without an attached activity, so the blur setup is
            // skipped in that case.
            if (activity != null) {
                val rootView = requireActivity().window.decorView
                    .findViewById<ViewGroup>(android.R.id.content)

                // All three blur views sample the same content root, use the window background as
                // the clear drawable, and use radius 10.
                binding.viewTrafficBlur
                    .setupWith(rootView)
                    .setFrameClearDrawable(requireActivity().window.decorView.background)
                    .setBlurRadius(10f)

                binding.viewServerInfoBlur
                    .setupWith(rootView)
                    .setFrameClearDrawable(requireActivity().window.decorView.background)
                    .setBlurRadius(10f)

                binding.viewControlBlur
                    .setupWith(rootView)
                    .setFrameClearDrawable(requireActivity().window.decorView.background)
                    .setBlurRadius(10f)
            }
        }

        // Switch Action
        binding.btnSwitchOff.setOnClickListener(
            ActionClickListener(this, 3)
        )

        // Codes 3 and 4 tell the shared listener type which switch button was tapped.
        binding.btnSwitchOn.setOnClickListener(
            ActionClickListener(this, 4)
        )

        // The stored value is applied before the listener is attached, so restoring it does not
        // trigger ConnectionSwitchListener.
        binding.switchDirectSocialMedia.isChecked = MmkvManager
            .settingsStorage()
            .decodeBool("pref_routing_direct_social_media", false)
        binding.switchDirectSocialMedia.setOnCheckedChangeListener(
            ConnectionSwitchListener(1)
        )

        // Uses the cached subscription figures, with 0 when there is none. onResume may replace
        // them with fresh server values.
        updateTraffic(
            session.subscription?.trafficLeft ?: 0,
            session.subscription?.trafficTotal ?: 0
        )

        VpnHelpers.applyFocusDim(binding.btnSwitchOn)
        VpnHelpers.applyFocusDim(binding.btnSwitchOff)
    }

    /**
     * Acts as a toggle: the Connecting views are shown first, then a stored connected flag turns
     * the call into a disconnect.
     */
    fun connect() {
        applyState(ConnectionState.Connecting)
        // Read straight from sharedPreferences with a default of false, so a missing key counts as
        // disconnected.
        val connectionStatus = session.sharedPreferences.getBoolean("connectionStatus", false)

        if (connectionStatus) {
            disconnect()
            return
        }

        // An active subscription reuses the config stored under "config" at sign-in by key.
        // Otherwise the API is asked first, and its callback starts the VPN from the link it sends.
        val config = session.sharedPreferences.getString("config", null)
        // Both conditions are needed: an inactive subscription or a blank config falls through to
        // the API call.
        if (session.subscription?.isActive() == true && !config.isNullOrBlank()) {
            startVpn(config)
            return
        }

        // The outcome arrives later through ErrorCallback. On failure the switch is reset to the
        // off state and the server's error is shown.
        ApiClient.connect(requireContext(), ErrorCallback(this))
    }

    /**
     * Shows Disconnecting first, then stops the VPN and clears the stored connection. The final
     * view state depends on the subscription.
     */
    fun disconnect() {
        applyState(ConnectionState.Disconnecting)

        try {
            var vpnProtocol = session.protocol
            // Auto is resolved to the protocol last used, the same way startVpn resolves it.
            if (VpnProtocol.Auto.value == vpnProtocol) {
                vpnProtocol = ProtocolHelper.lastProtocol().value
            }

            if (VpnProtocol.Reality.value == vpnProtocol) {
                AppUtils.stopVpn(requireContext())
                MmkvManager.resetConnection()
            } else {
                AppUtils.stopVpn(requireContext())
                MmkvManager.resetConnection()
            }

            // Only an active subscription moves the view to Disconnected here. Otherwise the
            // device is registered by hardware ID with a callback that does nothing, and this
            // method leaves the view in Disconnecting.
            if (session.subscription?.isActive() == true) {
                applyState(ConnectionState.Disconnected)
                binding.btnSwitchOff.visibility = View.VISIBLE
            } else {
                ApiClient.registerByHardwareId(
                    requireContext(),
                    object : ResultCallback<Boolean, Exception> {
                        override fun onSuccess(data: Boolean) {
                        }

                        override fun onFailure(exception: Exception) {
                        }
                    })
            }
        } catch (exception: Exception) {
            // On any failure the error is reported, the flag is cleared, the VPN is stopped again
            // and the off button is shown, so the view does not stay stuck in Disconnecting.
            Sentry.captureException(Exception("Main | onStopVPN", exception))

            // Shadows the field with a fresh SecureSettings that is used only to clear the flag.
            val session = SecureSettings(requireContext())
            session.connectionStatus = false

            AppUtils.stopVpn(requireContext())
            MmkvManager.resetConnection()

            applyState(ConnectionState.Disconnected)
            binding.btnSwitchOff.visibility = View.VISIBLE
        }
    }

    /**
     * Any exception inside is swallowed, so a failing step leaves the remaining view changes of
     * that state unapplied. Connected does not set button visibility, so callers set it
     * themselves, as onResume does.
     */
    fun applyState(state: ConnectionState) {
        try {
            when (state) {
                ConnectionState.Connected -> {
                    session.connectionStatus = true

                    binding.pbConnection.visibility = View.GONE
                    binding.btnSwitchOn.alpha = 1f
                    binding.btnSwitchOn.isEnabled = true
                    binding.btnSwitchOn.isClickable = true

                    // With the green-button preference on, the background is tinted with SRC_IN.
                    // With it off, any tint is cleared.
                    if (MmkvManager.settingsStorage().decodeBool("pref_green_connection_button", false)) {
                        binding.btnSwitchBackground.setColorFilter(
                            Color.parseColor("#A144FF44"),
                            PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        binding.btnSwitchBackground.clearColorFilter()
                    }
                }

                // While connecting, the off button stays on screen but is disabled and dimmed, and
                // the progress bar is shown.
                ConnectionState.Connecting -> {
                    binding.pbConnection.visibility = View.VISIBLE
                    binding.btnSwitchOn.visibility = View.GONE
                    binding.btnSwitchOff.visibility = View.VISIBLE
                    binding.btnSwitchOff.isEnabled = false
                    binding.btnSwitchOff.isClickable = false

                    dimView(binding.btnSwitchOff)
                }

                // Mirror of Connecting: the on button stays visible, disabled and dimmed during
                // the transition.
                ConnectionState.Disconnecting -> {
                    binding.pbConnection.visibility = View.VISIBLE
                    binding.btnSwitchOff.visibility = View.GONE
                    binding.btnSwitchOn.visibility = View.VISIBLE
                    binding.btnSwitchOn.isEnabled = false
                    binding.btnSwitchOn.isClickable = false

                    dimView(binding.btnSwitchOn)
                }

                ConnectionState.Disconnected -> {
                    session.connectionStatus = false

                    binding.pbConnection.visibility = View.GONE
                    binding.btnSwitchOn.visibility = View.GONE
                    binding.btnSwitchOff.visibility = View.VISIBLE
                    // Restores full alpha after the 0.8 dim applied while connecting.
                    binding.btnSwitchOff.alpha = 1f
                    binding.btnSwitchOff.isEnabled = true
                    binding.btnSwitchOff.isClickable = true

                    // The tint is cleared only when the green preference is on, since Connected
                    // sets it only in that case.
                    if (MmkvManager.settingsStorage().decodeBool("pref_green_connection_button", false)) {
                        binding.btnSwitchBackground.clearColorFilter()
                    }
                }
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Integer percentage of traffic left over total, truncated. For example, 250 left of 1000
     * gives 25, shown as "25%" with the bar at 25.
     */
    fun updateTraffic(traffic_left: Int, traffic_total: Int) {
        // Without a total there is no percentage to show
        val traffic_used = if (traffic_total == 0) 0 else traffic_left.times(100).div((traffic_total))

        binding.progressUserTraffic.progress = traffic_used.toFloat()
        binding.textUserTraffic.text = "$traffic_used%"
        // Both amounts are shown as raw numbers followed by the MB unit string.
        binding.textUserTrafficLeft.text =
            "$traffic_left ${getString(R.string.connection_info_premium_mb)}"

        binding.textUserTrafficTotal.text =
            "$traffic_total ${getString(R.string.connection_info_premium_mb)}"
    }

    /**
     * Any failure, including a blank config, ends the same way: a toast, a Sentry report, and the
     * Disconnected state with the off button visible.
     */
    fun startVpn(config: String?) {
        try {
            if (config.isNullOrBlank()) {
                // A blank config is thrown so it reaches the shared catch block below.
                throw NullPointerException()
            }

            // Prefers the session location name, then the "locationName" preference, then an empty
            // string.
            val serverLocation = if (session.location.name.isEmpty()) {
                session.sharedPreferences.getString("locationName", "") ?: ""
            } else {
                session.location.name
            }

            val connectionChecker = ConnectivityChecker(requireContext(), 0)
            // Builds the label as the flag emoji followed directly by the country name, with no
            // separator.
            val location = "${
                ConnectivityChecker.flagEmoji(
                    serverLocation
                )
            }${connectionChecker.countryName(serverLocation)}"

            var vpnProtocol = session.protocol
            if (VpnProtocol.Auto.value == vpnProtocol) {
                vpnProtocol = ProtocolHelper.lastProtocol().value
            }

            // Reality takes the config string as it is. Other protocols need it to be a JSON
            // object, and invalid JSON throws into the catch block.
            if (VpnProtocol.Reality.value == vpnProtocol) {
                VpnHelpers.startVpnFromConfig(requireContext(), location, config)
            } else {
                ShadowsocksImporter.importShadowsocks(
                    requireContext(),
                    location,
                    JSONObject(config)
                )
            }
        } catch (exception: Exception) {
            Toaster.show(R.string.toast_connect_error_notice)

            Sentry.captureException(Exception("Main | onStartVPN", exception))
            applyState(ConnectionState.Disconnected)
            binding.btnSwitchOff.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()

        // A new receiver is created on every resume and released in onPause.
        receiver = ConnectionReceiver(StateHolder(this))

        val filter = IntentFilter()
        filter.addAction("com.lanriza.vpn.CONNECTED")
        filter.addAction("com.lanriza.vpn.DISCONNECTED")
        filter.addAction("com.lanriza.vpn.ERROR")

        // RECEIVER_NOT_EXPORTED keeps other apps from sending these three actions to this
        // receiver.
        ContextCompat.registerReceiver(
            requireContext(),
            receiver!!,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // The saved location is checked only when MainActivity has a non-empty list. A null or
        // empty list keeps it as it is.
        var serverInfo = session.location
        if (!MainActivity.savedItems.isNullOrEmpty()) {
            // Fall back to an empty location when the saved one is no longer offered
            var found = false
            for (item in MainActivity.savedItems!!) {
                if (item.name == serverInfo.name) {
                    found = true
                    break
                }
            }

            if (!found) {
                // The reset location is also stored in the session, so later reads see the empty
                // location too.
                serverInfo = Location()
                session.location = serverInfo
            }
        }

        val connectionChecker = ConnectivityChecker(requireContext(), 0)

        binding.layoutServerControl.textServerName.text =
            (connectionChecker.countryName(serverInfo.name))

        binding.layoutServerControl.itemFlagImage
            .setImageResource(connectionChecker.flagResId(serverInfo.name))

        // The city is hidden and the info row shown only for a named server. Nothing here undoes
        // that for an empty name.
        if (serverInfo.name.isNotEmpty()) {
            binding.layoutServerControl.textServerCity.visibility = View.GONE
            binding.layoutServerControl.layoutInfo.visibility = View.VISIBLE
        }

        // The on-button image follows the same green preference that applyState uses for the tint.
        if (MmkvManager.settingsStorage().decodeBool("pref_green_connection_button", false)) {
            binding.btnSwitchOn.setImageResource(R.drawable.img_button_on_green)
        } else {
            binding.btnSwitchOn.setImageResource(R.drawable.img_button_on)
        }

        // Absolute value clamped to 100. The text shows the remainder: a workload of 80 gives a
        // bar at 80, the text "20%" and the ping_high color, and -30 becomes 30, showing "70%".
        var workloadInt = abs((serverInfo.workload.toInt()))
        if (workloadInt > 100) {
            workloadInt = 100
        }

        (binding.layoutServerControl.layoutWorkload.extra as CircularProgressBar)
            .progress = workloadInt.toFloat()
        binding.layoutServerControl.textWorkload.text = "${100 - workloadInt}%"
        // Colors: below 51 low, 51 to 74 medium, 75 and above high.
        if (workloadInt < 51) {
            (binding.layoutServerControl.layoutWorkload.extra as CircularProgressBar)
                .progressBarColor = requireContext().getColor(R.color.ping_low)
        } else if (workloadInt < 75) {
            (binding.layoutServerControl.layoutWorkload.extra as CircularProgressBar)
                .progressBarColor = requireContext().getColor(R.color.ping_medium)
        } else {
            (binding.layoutServerControl.layoutWorkload.extra as CircularProgressBar)
                .progressBarColor = requireContext().getColor(R.color.ping_high)
        }

        // Ping -1 is shown as fixed text with the high icon. Under 200 gets the high icon, 200 to
        // 299 medium, and anything higher low. For example, 250 shows "250 ms" with the medium
        // icon.
        val ping = serverInfo.ping
        binding.layoutServerControl.textPing.text = "${ping} ms"
        if (ping == -1) {
            binding.layoutServerControl.textPing.text = "20 ms"
            binding.layoutServerControl.imgPing.setImageResource(R.drawable.ic_ping_high)
        } else if (ping < 200) {
            binding.layoutServerControl.imgPing.setImageResource(R.drawable.ic_ping_high)
        } else if (ping < 300) {
            binding.layoutServerControl.imgPing.setImageResource(R.drawable.ic_ping_medium)
        } else {
            binding.layoutServerControl.imgPing.setImageResource(R.drawable.ic_ping_low)
        }


        val context = requireContext()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE)
                as ActivityManager

        var serviceRunning = false
        // Looks only for V2RayVpnService among running services. Finding it is the only thing that
        // makes this screen show Connected on resume.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (V2RayVpnService::class.java.name == service.service.className) {
                serviceRunning = true
                break
            }
        }

        // Visibility is set after applyState because the Connected branch does not change which
        // button is visible.
        if (serviceRunning) {
            applyState(ConnectionState.Connected)
            binding.btnSwitchOn.visibility = View.VISIBLE
            binding.btnSwitchOff.visibility = View.GONE
        } else {
            applyState(ConnectionState.Disconnected)
            binding.btnSwitchOn.visibility = View.GONE
            binding.btnSwitchOff.visibility = View.VISIBLE
        }

        // Fresh traffic is requested only for premium, active subscriptions. A failure leaves the
        // cached figures shown from onViewCreated.
        if (session.subscription?.isPremium() == true && session.subscription?.isActive() == true) {
            ApiClient.getTraffic(
                requireContext(),
                object : ResultCallback<JsonObject, String> {
                    override fun onSuccess(data: JsonObject) {
                        val free_traffic = data.get("free_traffic_left").asInt
                        val premium_traffic = data.get("premium_traffic_left").asInt
                        val premium_extra_traffic = data.get("premium_extra_traffic_left").asInt

                        session.traffic.freeTraffic = free_traffic
                        session.traffic.premiumTraffic = premium_traffic
                        session.traffic.totalTraffic = premium_traffic

                        // The amount left is the sum of the free, premium and premium-extra
                        // amounts, measured against the cached subscription total.
                        val traffic_left = free_traffic + premium_traffic + premium_extra_traffic

                        updateTraffic(
                            traffic_left,
                            session.subscription?.trafficTotal ?: 0
                        )
                    }

                    override fun onFailure(errorMessage: String) {

                    }
                })
        }
    }

    override fun onPause() {
        super.onPause()

        if (receiver != null) {
            // Nulling after unregistering stops a second pause from unregistering twice and lets
            // the next onResume create a fresh receiver.
            requireContext().unregisterReceiver(receiver)
            receiver = null
        }
    }
}
