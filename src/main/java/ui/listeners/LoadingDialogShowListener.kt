/*
 * Each time the loading dialog shows, sets its window to a 125 dp square; at density 2.0 that is
 * 250 by 250 pixels.
 */
package ui.listeners

import android.content.DialogInterface
import android.util.TypedValue

class LoadingDialogShowListener(
    val activity: BaseActivity
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        val pixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 125.0f, activity.resources.displayMetrics
        ).toInt()
        activity.loadingDialog.window?.setLayout(pixels, pixels)
    }
}
