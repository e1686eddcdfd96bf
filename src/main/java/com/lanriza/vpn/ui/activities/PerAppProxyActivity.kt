package com.lanriza.vpn.ui.activities

import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ServerListBinding
import app.binding.ToolbarBinding
import app.callbacks.PerAppProxyClickListener
import app.callbacks.PerAppProxyToggleListener
import app.callbacks.loadProxyApps
import app.settings.LazyFactory
import app.ui.BypassListAdapter
import com.lanriza.vpn.R
import com.lanriza.vpn.v2ray.models.AppInfo
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.launch
import ui.listeners.BaseActivity

/**
 * Lists the installed apps for the per-app proxy; the apps picked are stored under
 * "pref_per_app_proxy_set" when the screen is left, beside the per-app and bypass switches.
 */
class PerAppProxyActivity : BaseActivity() {


    private val mmkv: Lazy<MMKV> = lazy(LazyFactory(10) as () -> MMKV)
    private val bindingLazy: Lazy<ServerListBinding> = lazy {
        val view = layoutInflater.inflate(R.layout.activity_per_app_proxy, null, false)
        ServerListBinding(
            view as ConstraintLayout, view.findViewById(R.id.btn_back_tv),
            view.findViewById(R.id.progress_bar), view.findViewById(R.id.recycler_view),
            view.findViewById(R.id.switch_per_app_proxy), view.findViewById(R.id.switch_bypass_apps),
            ToolbarBinding.bindWithImage(view.findViewById(R.id.toolbar))
        )
    }
    var appList: List<AppInfo> = emptyList()
    var adapter: BypassListAdapter? = null

    fun getMmkv(): MMKV = mmkv.value

    fun getBinding(): ServerListBinding = bindingLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = getBinding()
        enableEdgeToEdge()
        setContentView(binding.rootView)
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootView) { view: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.title = ""
        binding.toolbar.title.text = getString(R.string.settings_app_proxy)
        binding.toolbar.backButton.setOnClickListener(PerAppProxyClickListener(this, 0))
        binding.retryButton?.setOnClickListener(PerAppProxyClickListener(this, 1))

        binding.enabledSwitch.isChecked = getMmkv().decodeBool("pref_per_app_proxy", false)
        binding.enabledSwitch.setOnCheckedChangeListener(PerAppProxyToggleListener(this, 0))
        binding.autoSwitch.isChecked = getMmkv().decodeBool("pref_bypass_apps", false)
        binding.autoSwitch.setOnCheckedChangeListener(PerAppProxyToggleListener(this, 1))

        binding.itemsList.layoutManager = LinearLayoutManager(this)
        lifecycleScope.launch { loadProxyApps(this@PerAppProxyActivity) }
    }

    override fun onPause() {
        super.onPause()
        adapter?.let { getMmkv().encode("pref_per_app_proxy_set", it.selectedPackages) }
    }
}
