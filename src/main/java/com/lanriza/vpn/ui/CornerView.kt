/*
 * A FrameLayout that clips its children to a rounded rectangle inset 2dp from each edge. The
 * constructor reads a shared radius and four per-corner radii from XML. onSizeChanged rebuilds the
 * clip path from these for the new size, and dispatchDraw applies that path around the drawing of
 * the children. The path stays empty until the first size change.
 */
package com.lanriza.vpn.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import com.lanriza.vpn.R

class CornerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val clipPath = Path()
    private var topLeftRadius = 0f
    private var topRightRadius = 0f
    private var bottomLeftRadius = 0f
    private var bottomRightRadius = 0f
    private var cornerRadius = 0f
    /**
     * 2dp converted to pixels, for example 4px at density 2.
     */
    private val inset = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        2f, context.resources.displayMetrics
    )

    init {
        topLeftRadius = cornerRadius
        topRightRadius = cornerRadius
        bottomLeftRadius = cornerRadius
        bottomRightRadius = cornerRadius
        if (attrs != null) {
            // Indices follow the attribute order of the CornerView styleable
            val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CornerView)
            // Index 2 holds the shared radius, and each corner falls back to it when its own
            // attribute is absent.
            cornerRadius = styledAttributes.getDimension(2, 0f)
            topLeftRadius = styledAttributes.getDimension(3, this.cornerRadius)
            topRightRadius = styledAttributes.getDimension(4, this.cornerRadius)
            bottomLeftRadius = styledAttributes.getDimension(0, this.cornerRadius)
            bottomRightRadius = styledAttributes.getDimension(1, this.cornerRadius)
            styledAttributes.recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Restoring in finally keeps the clip from carrying over to later drawing on the same
        // canvas, even if a child throws.
        val checkpoint = canvas.save()
        canvas.clipPath(this.clipPath)
        try {
            super.dispatchDraw(canvas)
        } finally {
            canvas.restoreToCount(checkpoint)
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        val rect = RectF()
        // Reset drops the shape built for the previous size, so the path holds only one rectangle.
        this.clipPath.reset()
        // With a 2px inset, a 100 by 60 px view gives a rect from 2,2 to 98,58.
        rect.set(this.inset, this.inset, width - this.inset, height - this.inset)
        // A non-zero shared radius wins and the per-corner values are ignored. At zero, each
        // corner uses its own x and y pair, in clockwise order from top-left.
        if (this.cornerRadius == 0f) {
            this.clipPath.addRoundRect(
                rect, floatArrayOf(
                    this.topLeftRadius, this.topLeftRadius,
                    this.topRightRadius, this.topRightRadius,
                    this.bottomRightRadius, this.bottomRightRadius,
                    this.bottomLeftRadius, this.bottomLeftRadius,
                ), Path.Direction.CW
            )
        } else {
            this.clipPath.addRoundRect(rect, this.cornerRadius, this.cornerRadius, Path.Direction.CW)
        }
        this.clipPath.close()
    }
}
