// Stand-in for the WireGuard tunnel library's Peer (com.wireguard.android:tunnel, not served):
// parses and keeps the [Peer] values; a bad value throws IllegalArgumentException.
package com.wireguard.config;

import java.util.ArrayList;
import java.util.List;

public final class Peer {
    private final List<String> allowedIps;
    private final String endpointHost;
    private final int endpointPort, persistentKeepalive;
    private final byte[] publicKey, preSharedKey;

    private Peer(Builder builder) {
        allowedIps = builder.allowedIps;
        endpointHost = builder.endpointHost;
        endpointPort = builder.endpointPort;
        persistentKeepalive = builder.persistentKeepalive;
        publicKey = builder.publicKey;
        preSharedKey = builder.preSharedKey;
    }

    /**
     * As in Interface, bad input throws IllegalArgumentException, not the library's checked
     * BadConfigException.
     */
    public static final class Builder {
        private List<String> allowedIps = new ArrayList<>();
        private String endpointHost;
        private int endpointPort, persistentKeepalive;
        private byte[] publicKey, preSharedKey;

        public Builder parseAllowedIPs(CharSequence text) {
            allowedIps = Interface.parseNetworks(text);
            return this;
        }

        /** host:port, an IPv6 host in brackets. */
        public Builder parseEndpoint(String text) {
            String s = text.trim();
            int colon = s.lastIndexOf(':');
            if (colon <= 0) throw new IllegalArgumentException("Endpoint has no port: " + text);
            String host = s.substring(0, colon);
            int port = Integer.parseInt(s.substring(colon + 1));
            if (port < 1 || port > 65535) throw new IllegalArgumentException("Bad port: " + text);
            if (host.startsWith("[") && host.endsWith("]")) host = Interface.parseAddress(host.substring(1, host.length() - 1)).getHostAddress();
            else if (host.contains(":") || host.contains("[")) throw new IllegalArgumentException("Bad endpoint: " + text);
            endpointHost = host;
            endpointPort = port;
            return this;
        }

        /**
         * Through Interface.parseKey this also accepts a 43-character key without its '=', which
         * the library rejects.
         */
        public Builder parsePublicKey(String text) {
            publicKey = Interface.parseKey(text);
            return this;
        }

        public Builder parsePreSharedKey(String text) {
            preSharedKey = Interface.parseKey(text);
            return this;
        }

        public Builder setPersistentKeepalive(int seconds) {
            if (seconds < 0 || seconds > 65535) throw new IllegalArgumentException("Bad keepalive: " + seconds);
            persistentKeepalive = seconds;
            return this;
        }

        public Peer build() {
            if (publicKey == null) throw new IllegalArgumentException("Peer has no public key");
            return new Peer(this);
        }
    }
}
