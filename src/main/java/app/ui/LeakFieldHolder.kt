/*
 * Row holder keeping a leak-field row's ViewBindingCallback for later binding.
 */
package app.ui

import android.widget.LinearLayout
import app.binding.ViewBindingCallback

class LeakFieldHolder(val itemLeakFieldBinding: ViewBindingCallback) :
    BaseViewHolder(itemLeakFieldBinding.target as LinearLayout)
