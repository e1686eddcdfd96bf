/*
 * Common base type for the server list's row holders, ServerHolder and TitleHolder.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseServerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
