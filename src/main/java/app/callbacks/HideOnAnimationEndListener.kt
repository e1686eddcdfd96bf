/*
 * Hides a view once its animation ends, casting target by mode. Mode 0 expects a TextView and
 * makes it INVISIBLE, so it keeps its layout space. Mode 1 expects an ImageView and any other mode
 * a NestedScrollView, and both are set to GONE. A target of the wrong type throws at the cast.
 */
package app.callbacks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

class HideOnAnimationEndListener(
    val target: View,
    val mode: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            0 -> {
                (target as TextView).visibility = View.INVISIBLE
            }
            1 -> {
                (target as ImageView).visibility = View.GONE
            }
            else -> {
                (target as NestedScrollView).visibility = View.GONE
            }
        }
    }
}
