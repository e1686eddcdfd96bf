/*
 * Shows a toolbar with a back icon above a ViewPager fed by MainPagerAdapter, using the
 * LocationsBinding layout. The binding is inflated lazily when onCreate first reads it. The root
 * keeps only a top margin equal to the status-bar inset, so the bottom and sides are left to the
 * layout.
 */
package com.lanriza.vpn.ui.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import ui.listeners.BaseActivity
import app.binding.LocationsBinding
import app.callbacks.MainPagerAdapter
import com.google.android.material.datepicker.BackClickListener

class SubscriptionActivity : BaseActivity() {

    private val bindingLazy: Lazy<LocationsBinding> = lazy { LocationsBinding.inflate(layoutInflater) }
    /**
     * Returns the Lazy itself, not the binding, so every use must go through .value.
     */
    private val binding get() = bindingLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(binding.value.rootView)
        ViewCompat.setOnApplyWindowInsetsListener(binding.value.rootView) { view: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = insets.top
            view.layoutParams = layoutParams

            windowInsets
        }
        setSupportActionBar(binding.value.toolbarLayout.toolbar)
        // The title is blanked so the action bar shows no text title.
        if (supportActionBar != null) {
            supportActionBar!!.title = ""
        }
        binding.value.toolbarLayout.backIcon.setOnClickListener(BackClickListener(this, 3))

        val adapter = MainPagerAdapter(this, 3)
        binding.value.viewPager.adapter = adapter
    }
}
