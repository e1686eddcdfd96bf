/*
 * Hosts the settings screen with the same layout binding as the locations screen,
 * LocationsBinding, but its pager uses MainPagerAdapter in mode 2. The back button finishes the
 * activity, and the root is padded by the system bar insets.
 */
package com.lanriza.vpn.ui.activities

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.binding.LocationsBinding
import app.callbacks.MainPagerAdapter
import ui.listeners.BaseActivity

class MainSettingsActivity : BaseActivity() {


    private val binding by lazy { LocationsBinding.inflate(layoutInflater) }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        enableEdgeToEdge()
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        setSupportActionBar(binding.toolbarLayout.toolbar)

        // Blanked so the action bar shows no default label over the toolbar layout.
        supportActionBar?.title = ""

        binding.toolbarLayout.backButton.setOnClickListener { finish() }
        binding.viewPager.adapter=MainPagerAdapter(this,2)
    }
}
