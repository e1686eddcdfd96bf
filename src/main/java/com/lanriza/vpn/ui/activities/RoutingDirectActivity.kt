/*
 * Shows the direct-routing lists of domains and services, loaded from MmkvManager and merged with
 * the built-in defaults before being bound to two RecyclerViews. Domains keep every stored entry
 * and only gain defaults whose id is missing. Services are fully synced: stored ids not among the
 * defaults are dropped, missing defaults are added, and entries whose rules differ take the
 * default rules while keeping their name, outbound tag, icon and enabled flag. Every change is
 * saved at once, and both lists are assigned before the adapters are attached.
 */
package com.lanriza.vpn.ui.activities

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.RoutingDirectBinding
import app.callbacks.RoutingDirectBackListener
import app.callbacks.RoutingDirectFactory
import app.settings.LazyFactory
import app.model.RoutingItem
import app.ui.RoutingAdapter
import app.vpn.storage.MmkvManager
import ui.listeners.BaseActivity

class RoutingDirectActivity : BaseActivity() {

    /**
     * Created lazily by RoutingDirectFactory mode 0 and first used by setContentView in onCreate.
     */
    private val binding by lazy(RoutingDirectFactory(this, 0) as () -> RoutingDirectBinding)
    /**
     * Read before onCreate assigns it, this throws UninitializedPropertyAccessException.
     */
    lateinit var domains: MutableList<RoutingItem>
    lateinit var services: MutableList<RoutingItem>

    private val domainsAdapter by lazy(RoutingDirectFactory(this,1) as () -> RoutingAdapter)

    private val servicesAdapter by lazy(RoutingDirectFactory(this,2) as () -> RoutingAdapter)

    /**
     * Built once per activity on first access, then reused by the merge below.
     */
    private val defaultDomains by lazy (
        LazyFactory(11) as () -> List<RoutingItem>
    )

    private val defaultServices by lazy (
        LazyFactory(12) as () -> List<RoutingItem>
    )

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        enableEdgeToEdge()
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        binding.toolbarLayout.backButton.setOnClickListener(
            RoutingDirectBackListener(this, 0)
        )
        binding.actionButton?.setOnClickListener(
            RoutingDirectBackListener(this,1)
        )
        // A null load becomes an empty list, so the defaults are filled in and saved.
        domains = MmkvManager.loadDomains() ?: mutableListOf()
        if (domains.isEmpty()) {
            domains.addAll(defaultDomains)
            MmkvManager.saveDomains(domains)
        } else {
            // Stored domains that are not defaults are kept. The list is saved after each
            // addition, so three missing defaults mean three saves.
            for (domain in defaultDomains) {
                if (domains.none { it.id == domain.id }) {
                    domains.add(domain)
                    MmkvManager.saveDomains(domains)
                }
            }
        }
        services = MmkvManager.loadServices() ?: mutableListOf()
        if (services.isEmpty()) {
            services.addAll(defaultServices)
            MmkvManager.saveServices(services)
        } else {
            // Убираем сервисы, которых больше нет среди стандартных
            val defaultIds = defaultServices.map { it.id }.toSet()
            // removeAll returns true only if something was removed, so the list is saved only
            // then.
            if (services.removeAll { it.id !in defaultIds }) MmkvManager.saveServices(services)

            for (defaultService in defaultServices) {
                val existingService = services.find { it.id == defaultService.id }
                if (existingService == null) {
                    services.add(defaultService)
                    MmkvManager.saveServices(services)
                } else if (existingService.rules != defaultService.rules) {
                    val updatedService = RoutingItem(
                        id = existingService.id,
                        name = existingService.name,
                        rules = defaultService.rules,
                        outboundTag = existingService.outboundTag,
                        icon = existingService.icon,
                        enabled = existingService.enabled
                    )
                    // Removing and re-adding moves the updated service to the end of the list.
                    services.remove(existingService)
                    services.add(updatedService)
                    MmkvManager.saveServices(services)
                }
            }

        }

        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip a full re-layout.
        binding.domainsList.setHasFixedSize(true)
        binding.domainsList.layoutManager = LinearLayoutManager(this)
        binding.domainsList.adapter = domainsAdapter

        binding.servicesList.setHasFixedSize(true)
        binding.servicesList.layoutManager = LinearLayoutManager(this)
        binding.servicesList.adapter = servicesAdapter
    }
}
