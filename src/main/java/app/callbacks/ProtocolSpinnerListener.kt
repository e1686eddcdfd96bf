package app.callbacks

import android.view.View
import android.widget.AdapterView
import app.ui.SpinnerAdapter
import app.vpn.api.VpnProtocol
import com.lanriza.vpn.ui.activities.SettingsActivity
import kotlin.jvm.internal.Ref

/**
 * The protocol spinner: a new selection stores the protocol's value in the session. The IntRef is
 * shared with the screen and always holds the index shown.
 */
class ProtocolSpinnerListener(
    private val current: Ref.IntRef,
    private val activity: SettingsActivity,
    private val values: Array<VpnProtocol>
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The Spinner reports its initial selection on layout. This check keeps that call from
        // rewriting the session.
        if (position == current.element) return
        current.element = position
        (parent?.adapter as? SpinnerAdapter)?.selectedPosition = position
        // values must follow the adapter's order, and a position past its end throws.
        activity.session.protocol = values[position].value
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
