/*
 * Drives the settings screen: the account row, the premium block, and buttons for settings pages
 * and outside links. updateUserInfo fills the account row from the e-mail in SecureSettings. It
 * runs from onViewCreated and again on every onResume, so an e-mail saved while away shows on
 * return. binding and session are set in onCreateView and must exist before either call.
 * Subscription and connectivity state are read once in onViewCreated, so the premium block and
 * profile link reflect the state at view creation.
 */
package app.ui2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.binding.FragmentSettingsBinding
import app.utils.AppUtils
import app.vpn.api.SecureSettings
import app.widget.ActionRunner
import app.widget.ConnectivityChecker
import com.lanriza.vpn.R
import com.lanriza.vpn.ui.activities.SubscriptionActivity
import com.lanriza.vpn.ui.activities.StartActivity
import io.sentry.Sentry
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class SettingsFragment : Fragment() {

    /**
     * Set in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentSettingsBinding
    lateinit var session: SecureSettings


    /**
     * With a stored e-mail, the row shows the address and its first character as an avatar letter.
     * Tapping it then restarts StartActivity, but only when ConnectivityChecker reports a
     * connection. Without an e-mail, tapping opens the input sheet, and the row is redrawn after
     * the result is saved.
     */
    private fun updateUserInfo() {
        val email = session.getUser()
        if (email != null) {
            binding.imgUserEmail.visibility = View.GONE
            binding.textUserEmailFirst.visibility = View.VISIBLE
            binding.textUserEmailTitle.text = getString(R.string.settings_email)
            binding.textUserEmail.text = email
            // For "user@x" the avatar letter is "u", with the case kept as stored.
            binding.textUserEmailFirst.text = email.first().toString()
            if (ConnectivityChecker(requireContext(), 0).isConnected()) {
                binding.layoutUserInfo.setOnClickListener(this::onClick)
            } else {
                // Offline, no listener is set here; the row is marked neither clickable nor
                // focusable instead.
                binding.layoutUserInfo.apply {
                    isClickable = false
                    isFocusable = false
                }
            }
        } else {
            binding.imgUserEmail.visibility = View.VISIBLE
            binding.textUserEmailFirst.visibility = View.GONE
            binding.textUserEmailTitle.text = getString(R.string.settings_account)
            binding.textUserEmail.text = getString(R.string.email_empty)
            binding.layoutUserInfo.setOnClickListener {
                showEmailInputDialog(object : EmailCallback {
                    override fun onResult(email: String?) {
                        // The sheet's result, null included, is stored as given. The row is then
                        // redrawn from the stored value, which picks its branch again.
                        session.setUser(email)
                        updateUserInfo()
                    }
                })
            }
        }
    }

    /**
     * Asks for the e-mail in the premium screen's input sheet; a blank entry is handed on as null.
     */
    private fun showEmailInputDialog(callback: EmailCallback) {
        val sheet = ActionRunner(requireContext())
        sheet.dialog.setContentView(R.layout.design_dialog_input_email)
        sheet.expandSheet()
        val input = sheet.dialog.findViewById<EditText>(R.id.et_email)
        sheet.dialog.findViewById<Button>(R.id.btn_enter_email)?.setOnClickListener {
            // Trimming first means " a@b " is saved as "a@b", and an all-space entry also turns
            // into null. The callback runs before dismiss, so the row is already redrawn when the
            // sheet closes.
            callback.onResult(input?.text?.toString()?.trim()?.ifEmpty { null })
            sheet.dismiss()
        }
        sheet.dialog.show()
    }

    /**
     * Restarts the app at StartActivity in a new task that replaces this one. The clicked view is
     * not used.
     */
    private fun onClick(ignore: View) {
        val intent = Intent(activity, StartActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container and not attached, so the fragment framework adds the
        // returned root itself.
        binding = FragmentSettingsBinding.inflate(layoutInflater, null, false)
        session = SecureSettings(requireContext())
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // On first display this repeats the call made in onViewCreated. Afterwards it picks up an
        // e-mail stored while the screen was away.
        updateUserInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateUserInfo()
        // Премиум
        val subscription = session.getSubscription()
        // Only an active subscription shows the premium block and its expiry line. Its
        // SubscriptionActivity link is set only when AppUtils.isOnline is true.
        if (subscription != null && subscription.isActive()) {
            binding.layoutPremium.visibility = View.VISIBLE
            binding.btnGetPremium.visibility = View.GONE
            if (AppUtils.isOnline(requireContext())) {
                binding.btnPremium.setOnClickListener {
                    val intent = Intent(activity, SubscriptionActivity::class.java)
                    startActivity(intent)
                }
            }
            binding.textUserSubExpired.text = buildString {
                append(getString(R.string.connection_info_premium_until))
                val rawDate = subscription.expired
                // A value in the form yyyy-MM-dd'T'HH:mm:ss is reformatted as day, full month name
                // and year in the default locale, with a leading space after the label. An empty
                // or unparsable value adds nothing, and a parse failure is also reported to
                // Sentry.
                val date = if (rawDate.isNotEmpty()) {
                    try {
                        val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
                        val sdf = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
                        // DateFormat.parse reads from the start of the string and may ignore
                        // trailing text. If the start cannot be parsed, it throws ParseException.
                        val newDate = sdf.parse(rawDate)
                        val sdfRes = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
                        " " + (if (newDate != null) sdfRes.format(newDate) else "")
                    } catch (ex: ParseException) {
                        Sentry.captureException(ex)
                        ""
                    }
                } else {
                    ""
                }
                append(date)
            }
        } else {
            // Если нет интернета, то не показываем информацию о подписке
            if (AppUtils.isOnline(requireContext())) {
                // The get-premium button needs both AppUtils.isOnline and ConnectivityChecker to
                // agree, because the two checks are made separately.
                binding.layoutPremium.visibility = View.GONE
                if (ConnectivityChecker(requireContext(), 0).isConnected()) {
                    binding.btnGetPremium.visibility = View.VISIBLE
                    binding.btnGetPremium.setOnClickListener {
                        val intent = Intent(activity, SubscriptionActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    binding.btnGetPremium.visibility = View.GONE
                }
            } else {
                // INVISIBLE rather than GONE keeps the block's space in the layout while the
                // subscription state is hidden.
                binding.layoutPremium.visibility = View.INVISIBLE
            }
        }
        // Приложение
        binding.btnSettingsApp.setOnClickListener(SettingsClickListener(this, 8))
        // Соединение
        binding.btnSettingsConnection.setOnClickListener(SettingsClickListener(this, 9))
        // Прямое соединение
        binding.btnSettingsDirect.setOnClickListener(SettingsClickListener(this, 10))
        // Проверка утечек
        binding.btnCheckLeak.setOnClickListener(SettingsClickListener(this, 11))
        // Политика конфиденциальности
        binding.btnPolicy.setOnClickListener(SettingsClickListener(this, 12))
        // Ссылки
        if (ConnectivityChecker(requireContext(), 0).isConnected()) {
            // The profile link appears only if ConnectivityChecker reports a connection at view
            // creation. The support, Telegram and status links below are wired either way.
            binding.btnLinkProfile.visibility = View.VISIBLE
            binding.btnLinkProfile.setOnClickListener {
                AppUtils.openWebUrl(requireActivity())
            }
        } else {
            binding.btnLinkProfile.visibility = View.GONE
        }
        binding.btnLinkSupport.setOnClickListener {
            AppUtils.goToSupport(requireContext())
        }
        binding.btnLinkTelegram.setOnClickListener {
            AppUtils.goToTelegram(requireActivity(), AppUtils.TELEGRAM_CHANNEL)
        }
        binding.btnLinkStatus.setOnClickListener {
            AppUtils.openWebUrl(
                requireContext(),
                requireContext().getString(R.string.settings_link_status_url),
            )
        }
    }
}

/** Receives the e-mail entered in the account row's sheet, or null for a blank entry. */
interface EmailCallback {
    /**
     * Called on each tap of the sheet's submit button, before the sheet is dismissed.
     */
    fun onResult(email: String?)
}
