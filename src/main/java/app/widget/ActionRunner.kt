/*
 * Shows several bottom-sheet dialogs (API address input, restart, yes/no, update and confirm) on
 * one BottomSheetDialog that every show method reuses. Each show method replaces the dialog's
 * content with setContentView, adjusts how far the sheet expands, fills in text, wires the button
 * listeners and then calls show. The listener classes get this runner as their owner and reach
 * back into its dialog, context and dismiss, so they act on whichever content was set last.
 * useRedButtons only takes effect if it is set before a yes/no or confirm dialog is shown.
 */
package app.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanriza.vpn.R
import app.ui2.PremiumClickListener
import eightbitlab.com.blurview.BlurView
import java.util.function.Consumer
import ui.listeners.FinishAffinityClickListener
import app.utils.AppUtils

class ActionRunner(val context: Context) {

    /**
     * Created once per runner. A second show call on the same runner swaps the content of this
     * same dialog rather than opening another one.
     */
    val dialog = BottomSheetDialog(context, R.style.BottomDialog)
    /**
     * Read only by showYesNoDialog and showConfirmDialog, when they build the yes button.
     */
    var useRedButtons = false

    init {
        // With a transparent window background, only the inflated layout's own drawables are
        // visible around the sheet.
        if (dialog.window != null) {
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Expands the sheet only when AppUtils.shouldExpandSheets allows it. A peek height of 0 with
     * STATE_EXPANDED opens the sheet at full content height instead of a partial peek. If the
     * design_bottom_sheet container is not found, the sheet is left as it is.
     */
    fun expandSheet() {
        if (AppUtils.shouldExpandSheets(context)) {
            val sheet = dialog.findViewById<View>(R.id.design_bottom_sheet) ?: return
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.peekHeight = 0
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Always stretches the sheet to the whole screen. It sets a MATCH_PARENT height and turns
     * isFitToContents off, so expandedOffset 0 pins the top to the screen edge. The peek height
     * equals the system display height, so even the collapsed state is full height.
     */
    fun expandSheetFully() {
        val sheet = dialog.findViewById<View>(R.id.design_bottom_sheet) ?: return
        val params = sheet.layoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        sheet.requestLayout()

        val behavior = BottomSheetBehavior.from(sheet)
        behavior.isFitToContents = false
        behavior.expandedOffset = 0
        behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Edits the stored API address. The callback and this runner go to ApiSaveClickListener, which
     * decides whether to clear the address, check it or just close.
     */
    fun showApiInput(callback: Consumer<String?>) {
        dialog.setContentView(R.layout.design_dialog_input_api)
        expandSheet()

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        var prevUrl = prefs.getString("api", "") ?: ""
        if (!prevUrl.isEmpty()) {
            prevUrl = prevUrl.replace("https://", "")
            prevUrl = prevUrl.replace("/api/", "")
        }

        val input = dialog.findViewById<EditText>(R.id.et_point)
        input?.setText(prevUrl)

        dialog.findViewById<Button>(R.id.btn_save)?.apply {
            // Inside apply, this refers to the save button, which the listener disables while the
            // address is checked. prevUrl lets the listener close without a request when the text
            // is unchanged.
            setOnClickListener(ApiSaveClickListener(input, callback, this@ActionRunner, prevUrl, this))
        }
        dialog.show()
    }

    /**
     * Restart prompt that fills the screen and blurs the activity's content behind it. Its message
     * is always the subscription payment notice, whatever the caller.
     */
    fun showRestartDialog(activity: FragmentActivity, restartListener: PremiumClickListener) {
        dialog.setContentView(R.layout.design_dialog_restart)
        expandSheetFully()

        dialog.findViewById<BlurView>(R.id.view_blur)?.apply {
            // The blur samples the activity's content root, clears each frame with the decor
            // view's background, uses radius 10 and tints with colorBlurMask.
            setupWith(activity.window.decorView.findViewById(android.R.id.content))
                ?.setFrameClearDrawable(activity.window.decorView.background)
                ?.setBlurRadius(10F)
                ?.setOverlayColor(this@ActionRunner.context.getColor(R.color.colorBlurMask))
        }

        dialog.findViewById<TextView>(R.id.text_message)?.text = context.getString(R.string.subscription_payment_notify)
        // The restart listener runs first, and the dialog closes after it returns.
        dialog.findViewById<Button>(R.id.btn_restart)?.setOnClickListener {
            restartListener.onClick(it)
            dismiss()
        }
        dialog.show()
    }

    fun showYesNoDialog(messageResId: Int, yesListener: View.OnClickListener) {
        val message = context.getString(messageResId)
        dialog.setContentView(R.layout.design_dialog)
        expandSheet()

        dialog.findViewById<TextView>(R.id.text_message)?.text = message

        val layoutButton = dialog.findViewById<View>(R.id.layout_buttons)
        val singleBtn = dialog.findViewById<Button>(R.id.btn_okay)
        val yesBtn = dialog.findViewById<Button>(R.id.btn_yes)
        val noBtn = dialog.findViewById<Button>(R.id.btn_no)

        layoutButton?.visibility = View.VISIBLE
        // design_dialog is shared with showConfirmDialog. Here the two-button row is shown and the
        // single okay button is hidden.
        singleBtn?.visibility = View.GONE

        if (useRedButtons) {
            yesBtn?.background = context.getDrawable(R.drawable.rounded_button_red)
        }

        // The yes button starts disabled and dimmed to 0.8 alpha. This method does not re-enable
        // it; it hands the button, its current label and 15000 ms to CountdownButtonTimer.
        yesBtn?.isEnabled = false
        yesBtn?.alpha = 0.8f
        yesBtn?.setOnClickListener(CompositeClickListener(yesListener, this, 2))
        // Link type 3 falls in DialogDismissListener's range of 0 to 3, so the no button just
        // closes the dialog.
        noBtn?.setOnClickListener(DialogDismissListener(this, 3))

        val buttonTimer = CountdownButtonTimer(yesBtn, yesBtn?.text.toString(), 15000L)
        buttonTimer.start()

        dialog.show()
    }

    /**
     * The okay button runs yesListener and then closes. The three link buttons open external links
     * and, unlike okay, leave the dialog open.
     */
    fun showUpdateDialog(messageResId: Int, yesListener: FinishAffinityClickListener) {
        val message = context.getString(messageResId)
        dialog.setContentView(R.layout.design_dialog_update)
        expandSheet()

        dialog.findViewById<TextView>(R.id.text_message)?.text = message
        dialog.findViewById<Button>(R.id.btn_okay)?.setOnClickListener {
            yesListener.onClick(it)
            dismiss()
        }
        // Types 4, 5 and 6 each select a different link in DialogDismissListener, and none of
        // those branches dismisses the dialog.
        dialog.findViewById<ImageButton>(R.id.btn_link_bot)?.setOnClickListener(DialogDismissListener(this, 4))
        dialog.findViewById<ImageButton>(R.id.btn_link_market)?.setOnClickListener(DialogDismissListener(this, 5))
        dialog.findViewById<ImageButton>(R.id.btn_link_web)?.setOnClickListener(DialogDismissListener(this, 6))

        dialog.show()
    }

    /**
     * Same layout and button setup as showYesNoDialog but without the countdown, so the yes button
     * can be used at once.
     */
    fun showConfirmDialog(messageResId: Int, yesListener: View.OnClickListener) {
        val message = context.getString(messageResId)
        dialog.setContentView(R.layout.design_dialog)
        expandSheet()

        dialog.findViewById<TextView>(R.id.text_message)?.text = message

        val layoutButton = dialog.findViewById<View>(R.id.layout_buttons)
        val singleBtn = dialog.findViewById<Button>(R.id.btn_okay)
        val yesBtn = dialog.findViewById<Button>(R.id.btn_yes)
        val noBtn = dialog.findViewById<Button>(R.id.btn_no)

        layoutButton?.visibility = View.VISIBLE
        singleBtn?.visibility = View.GONE

        if (useRedButtons) {
            yesBtn?.background = context.getDrawable(R.drawable.rounded_button_red)
        }

        yesBtn?.setOnClickListener(CompositeClickListener(yesListener, this, 1))
        // Type 2 falls in the dismissing range of DialogDismissListener.
        noBtn?.setOnClickListener(DialogDismissListener(this, 2))

        dialog.show()
    }

    /**
     * Called by the show methods' own click handlers and by the listener classes that hold this
     * runner as owner.
     */
    fun dismiss() {
        dialog.dismiss()
    }
}
