/*
 * Shows the policy screen. The boolean extra "GENERAL_ENTER" picks the mode: when true, the back
 * button gets PolicyClickListener mode 0 and the continue button is removed; when false or absent,
 * the back button is hidden. Tablets draw the two link texts with an underline and a two-colour
 * gradient and bind listener modes 1 to 3 to the links and the continue button. Phones bind modes
 * 4 to 6 to the row views instead.
 */
package com.lanriza.vpn.ui.activities

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.binding.PolicyBinding
import app.callbacks.PolicyClickListener
import app.utils.AppUtils
import com.lanriza.vpn.R
import ui.listeners.BaseActivity

class PolicyActivity : BaseActivity() {

    val binding by lazy { PolicyBinding.inflate(layoutInflater) }

    override fun onCreate(bundle: Bundle?){
        super.onCreate(bundle)
        enableEdgeToEdge()
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        setSupportActionBar(binding.toolbarLayout.toolbar)
        supportActionBar?.title = ""
        binding.toolbarLayout.title.text = getString(R.string.policy_title)
        // A TextView only scrolls marquee text while it is selected.
        binding.toolbarLayout.title.isSelected = true

        if (intent.getBooleanExtra("GENERAL_ENTER",false)) {
            binding.toolbarLayout.backButton.setOnClickListener(PolicyClickListener(this, 0))
            binding.continueButton.visibility= View.GONE
        } else {
            // INVISIBLE keeps the button's space in the toolbar, so the title does not shift as it
            // would with GONE.
            binding.toolbarLayout.backButton.visibility = View.INVISIBLE
        }

        if (AppUtils.isTablet(this)) {
            // The gradient runs from (0,0) to (measured text width, textSize), so it spans the
            // text itself; with a width of 200 px and textSize 40 px it ends at (200,40), and
            // CLAMP repeats the end colours past that point. The width is measured once from the
            // current text.
            val width =
                binding.firstLinkText.paint.measureText(binding.firstLinkText.text.toString())
            val paint = binding.firstLinkText.paint
            val textHeight = binding.firstLinkText.textSize
            paint.shader = LinearGradient(
                0f,
                0f,
                width,
                textHeight,
                intArrayOf(Color.parseColor("#78A7FF"), Color.parseColor("#2471FF")),
                null,
                Shader.TileMode.CLAMP
            )

            // OR-ing adds the underline while keeping the paint's existing flags.
            binding.firstLinkText.paintFlags = binding.firstLinkText.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            val width2 =
                binding.secondLinkText.paint.measureText(binding.secondLinkText.text.toString())
            val paint2 = binding.secondLinkText.paint
            val textHeight2 = binding.secondLinkText.textSize
            paint2.shader = LinearGradient(
                0f,
                0f,
                width2,
                textHeight2,
                intArrayOf(Color.parseColor("#78A7FF"), Color.parseColor("#2471FF")),
                null,
                Shader.TileMode.CLAMP
            )

            binding.secondLinkText.paintFlags = binding.secondLinkText.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            binding.firstLinkText.setOnClickListener(PolicyClickListener(this,1))
            binding.secondLinkText.setOnClickListener(PolicyClickListener(this,2))
            binding.continueButton.setOnClickListener(PolicyClickListener(this,3))
        } else {
            // These rows are nullable in the binding, so a missing row is skipped rather than
            // failing.
            binding.firstLinkRow?.setOnClickListener(PolicyClickListener(this,4))
            binding.secondLinkRow?.setOnClickListener(PolicyClickListener(this,5))
            binding.continueRow?.setOnClickListener(PolicyClickListener(this,6))
        }
    }
}
