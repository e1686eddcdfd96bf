/*
 * Holds one routing rule: optional remarks, IP and domain lists and port, a required outbound tag
 * and a mutable enabled flag, with equality and hash taken over all six fields.
 */
package model

class RulesetItem(
  val remarks: String?,
  val ip: List<String>?,
  val domain: List<String>?,
  val outboundTag: String,
  val port: String?,
  var enabled: Boolean
) {
  /**
   * Builds a domain-only rule sent to "direct", with no IPs or port, starting disabled.
   */
  constructor(remarks: String?, domain: List<String>?) : this(remarks, null, domain, "direct", null, false)

  /**
   * Since enabled is a var, toggling it changes equality and hash, so an item must not be toggled
   * while it sits in a hash set or serves as a map key.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RulesetItem) return false

    if (remarks != other.remarks) return false
    if (ip != other.ip) return false
    if (domain != other.domain) return false
    if (outboundTag != other.outboundTag) return false
    if (port != other.port) return false
    return enabled == other.enabled
  }

  override fun hashCode(): Int {
    var result = remarks?.hashCode() ?: 0
    result = 31 * result + (ip?.hashCode() ?: 0)
    result = 31 * result + (domain?.hashCode() ?: 0)
    result = 31 * result + outboundTag.hashCode()
    result = 31 * result + (port?.hashCode() ?: 0)
    result = 31 * result + enabled.hashCode()
    return result
  }

  override fun toString(): String =
      "RulesetItem(remarks=$remarks, ip=$ip, domain=$domain, outboundTag=$outboundTag, port=$port, enabled=$enabled)"
}
