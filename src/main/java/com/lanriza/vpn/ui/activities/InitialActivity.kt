/*
 * Sets up the first screen: an edge-to-edge layout with system bar padding, a gradient on the
 * title text, and three buttons routed to InitialClickListener by codes 0 to 2. fetchData is then
 * called once the views and listeners are in place.
 */
package com.lanriza.vpn.ui.activities

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import binding.InitialBinding
import app.callbacks.InitialClickListener
import ui.listeners.BaseActivity

class InitialActivity : BaseActivity() {
    val binding: InitialBinding by lazy { InitialBinding.inflate(this.layoutInflater) }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        this.enableEdgeToEdge()

        this.setContentView(this.binding.rootView)

        // The root is padded by the system bar insets, and the insets are returned so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this.binding.rootView) { view: View, insets: WindowInsetsCompat ->
            val systemBars: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // The gradient spans the measured width of the current title text and is one text size
        // tall. Longer text set later runs past it in the end color.
        val width =
            this.binding.titleText.paint.measureText(this.binding.titleText.text.toString())
        this.binding.titleText.paint.shader = LinearGradient(
            0f, 0f, width, this.binding.titleText.textSize, intArrayOf(
                Color.parseColor("#78A7FF"),
                Color.parseColor("#2471FF")), null, Shader.TileMode.CLAMP)

        this.binding.startButton.setOnClickListener(InitialClickListener(this, 0))

        this.binding.settingsButton.setOnClickListener(InitialClickListener(this, 1))

        this.binding.helpButton.setOnClickListener(InitialClickListener(this, 2))

        // Runs last, after the content view, the gradient and all three click listeners are set.
        fetchData()
    }
}
