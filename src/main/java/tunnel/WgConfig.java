package tunnel;

/**
 * The WireGuard settings WgVpnService reads from its config text. A config without a PresharedKey
 * line keeps the all-zero key, which WireGuard treats as none.
 */
public final class WgConfig {
    public String address;
    public String dns;
    public String privateKey;
    public String publicKey;
    public String presharedKey = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
    public String endpoint;
    public String allowedIps;
    /**
     * Stays at Java's default 0 when the config sets none, which WireGuard reads as keepalive off.
     */
    public int persistentKeepalive;
}
