package app.vpn.storage

import app.json.DataSerializer
import app.model.RoutingItem
import com.lanriza.vpn.v2ray.models.Config
import com.tencent.mmkv.MMKV

/**
 * The app's MMKV stores: user settings in "SETTING" (the store LazyFactory opens), the servers to
 * connect to in the others.
 */
object MmkvManager {
    private const val DOMAINS = "pref_routing_direct_domain"
    private const val SERVICES = "pref_routing_direct_service"

    /**
     * Every store is opened in multi-process mode, so all processes that open it share one copy.
     */
    fun settingsStorage(): MMKV = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE)

    // There is no separate runtime store; the routing rules live with the other settings.
    val runtimeStorage: MMKV?
        get() = settingsStorage()

    /** Forgets every stored server, for a new API endpoint or a logout; settings stay. */
    fun clear() {
        // SETTING is not in the list, so settings survive.
        for (id in listOf("MAIN", "SERVER_CONFIG", "SERVER_RAW", "SERVER_AFF")) {
            MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE).clearAll()
        }
    }

    /** Drops the servers of the stopped connection; the next connect imports them afresh. */
    fun resetConnection() {
        // Only SERVER_CONFIG is cleared; unlike clear(), the other server stores stay.
        clearServers()
    }

    fun loadDomains(): MutableList<RoutingItem>? = load(DOMAINS)

    fun saveDomains(items: List<RoutingItem>) = save(DOMAINS, items)

    fun loadServices(): MutableList<RoutingItem>? = load(SERVICES)

    fun saveServices(items: List<RoutingItem>) = save(SERVICES, items)

    private fun load(key: String): MutableList<RoutingItem>? =
        settingsStorage().decodeString(key, null)?.let {
            // null when nothing was ever saved; an empty list when an empty list was saved.
            DataSerializer.fromJson(it, Array<RoutingItem>::class.java).toMutableList()
        }

    private fun save(key: String, items: List<RoutingItem>) {
        // Replaces the whole list, so callers pass every item.
        settingsStorage().encode(key, DataSerializer.toJson(items))
    }

    // clearServers() and saveServer(Config): the VPN service's part, below.
    private fun serverStorage(): MMKV = MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE)

    fun clearServers() {
        serverStorage().clearAll()
    }

    /** Stores the server that the VPN service runs when it starts. */
    fun saveServer(config: Config) {
        // Stored under one key, so saving a server replaces the previous one.
        serverStorage().encode("server", DataSerializer.toJson(config))
    }

    fun loadServer(): Config? =
        serverStorage().decodeString("server", null)?.let { DataSerializer.fromJson(it, Config::class.java) }
}
