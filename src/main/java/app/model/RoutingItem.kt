package app.model

/**
 * One direct-routing entry (a domain zone or a named service) with the rules it stands for; kept
 * as JSON in the SETTING store by MmkvManager.
 */
class RoutingItem(
    val id: String,
    val name: String?,
    val rules: List<String>,
    val outboundTag: String = "direct",
    val icon: String? = null,
    var enabled: Boolean = false
) {
    // The built-in defaults are matched against stored items by id, so a default's id is its name.
    constructor(name: String, rules: List<String>) : this(name, name, rules)
}
