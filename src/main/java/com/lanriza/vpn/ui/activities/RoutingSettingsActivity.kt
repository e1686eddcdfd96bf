/*
 * Shows a toolbar, back controls and a tab strip over a ViewPager with three
 * RoutingSettingsFragment pages, built for the keys pref_routing_rule_agent,
 * pref_routing_rule_direct and pref_routing_rule_blocked. The binding and the tab title array come
 * from lazy factories, so neither is built until it is first read. onCreate reads binding first,
 * and the view getters below all go through it. onCreate then sets the content view, pads the root
 * for the system bars, wires both back listeners, and sets the pager's adapter before
 * TabLayoutMediator links the tabs to the pages.
 */
package com.lanriza.vpn.ui.activities

import app.ui.RoutingPagerAdapter
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.inputmethod.ScreenCallback
import ui.listeners.BaseActivity
import app.binding.RoutingSettingsBinding
import app.callbacks.RoutingSettingsBackListener
import app.callbacks.RoutingSettingsFactory
import com.google.android.material.tabs.TabLayoutMediator
import com.lanriza.vpn.R
import app.ui2.RoutingSettingsFragment

class RoutingSettingsActivity : BaseActivity() {

    /**
     * Created on first access; the cast gives lazy the function type it needs from the factory
     * object.
     */
    private val bindingLazy: Lazy<RoutingSettingsBinding> = lazy(RoutingSettingsFactory(this, 0) as () -> RoutingSettingsBinding)
    private val tabTitlesLazy = lazy(RoutingSettingsFactory(this, 1) as () -> Array<String>)

    val binding get() = bindingLazy.value
    val tabTitles get() = tabTitlesLazy.value
    /**
     * Each of these getters reads the lazy binding, so touching any of them creates the binding if
     * it does not exist yet.
     */
    private val toolbar get() = binding.toolbarLayout
    private val bottomBackButton get() = binding.backButton
    private val pager get() = binding.viewPager
    private val tabLayout get() = binding.tabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(binding.rootView)
        // enableEdgeToEdge lets content draw behind the bars, so the root is padded by all four
        // system-bar insets. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootView) { view: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            windowInsets
        }

        toolbar.titleText.text = getString(R.string.title_pref_routing_custom)
        toolbar.titleText.isSelected = true
        toolbar.backButton.setOnClickListener(
            RoutingSettingsBackListener(this, 0)
        )

        // The binding types this button as nullable; when the layout has none, no listener is set.
        bottomBackButton?.setOnClickListener(RoutingSettingsBackListener(this, 1))

        val adapter = RoutingPagerAdapter(
            this, arrayListOf(
                RoutingSettingsFragment.newInstance("pref_routing_rule_agent"),
                RoutingSettingsFragment.newInstance("pref_routing_rule_direct"),
                RoutingSettingsFragment.newInstance("pref_routing_rule_blocked")
            )
        )
        // The adapter must be set before attach, because TabLayoutMediator builds one tab per
        // adapter page.
        pager.adapter = adapter
        TabLayoutMediator(tabLayout, pager, ScreenCallback(this, 24)).attach()
    }
}
