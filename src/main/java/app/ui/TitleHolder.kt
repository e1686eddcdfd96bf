/*
 * Section header holder in the server list, wrapping a ViewBindingCallback.
 */
package app.ui

import android.widget.RelativeLayout
import app.binding.ViewBindingCallback

class TitleHolder(val titleServerBinding: ViewBindingCallback) :
    BaseServerHolder(titleServerBinding.target as RelativeLayout)
