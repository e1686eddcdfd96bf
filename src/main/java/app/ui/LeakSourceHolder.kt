/*
 * Row holder keeping a leak-source row's ToolbarBinding for later binding.
 */
package app.ui

import android.widget.LinearLayout
import app.binding.ToolbarBinding

class LeakSourceHolder(val itemLeakSourceBinding: ToolbarBinding) :
    HeaderViewHolder(itemLeakSourceBinding.session as LinearLayout)
