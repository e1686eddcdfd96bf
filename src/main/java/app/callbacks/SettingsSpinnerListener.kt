package app.callbacks

import android.view.View
import android.widget.AdapterView
import app.ui.SpinnerAdapter
import app.widget.AppLanguageSetter
import com.lanriza.vpn.ui.activities.SettingsActivity

/**
 * Spinners of the Kotlin settings screen. Kind 0 is the language (index 0 "ru", 1 "en"): it is
 * saved, applied and the app restarts into it. Any other kind stores the routing mode index.
 * A selection equal to the one shown (the initial call included) is ignored.
 */
class SettingsSpinnerListener(
    initial: Int,
    private val activity: SettingsActivity,
    private val kind: Int
) : AdapterView.OnItemSelectedListener {

    private var selected = initial

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == selected) return
        selected = position
        (parent?.adapter as? SpinnerAdapter)?.selectedPosition = position
        if (kind == 0) {
            // The spinner must list "ru" then "en". A position above 1 throws
            // ArrayIndexOutOfBoundsException.
            val language = arrayOf("ru", "en")[position]
            activity.session.language = language
            (activity.languageSetterLazy.value as AppLanguageSetter).setAppLanguage(language)
            // The restart comes after the language is saved and applied, so the new screens start
            // in it.
            SettingsActivity.restartMain(activity)
        } else {
            // The index is stored as a string, for example position 2 is stored as "2".
            activity.storage.encode("pref_routing_mode", position.toString())
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
