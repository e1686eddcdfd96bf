// Stand-in for the WireGuard tunnel library's Config (com.wireguard.android:tunnel, not served): one
// interface and its peers.
package com.wireguard.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's Config, this one has no getters, so what was built cannot be read back.
 */
public final class Config {
    private final Interface anInterface;
    private final List<Peer> peers;

    private Config(Builder builder) {
        anInterface = builder.anInterface;
        peers = new ArrayList<>(builder.peers);
    }

    public static final class Builder {
        private Interface anInterface;
        private final List<Peer> peers = new ArrayList<>();

        public Builder setInterface(Interface anInterface) {
            this.anInterface = anInterface;
            return this;
        }

        public Builder addPeer(Peer peer) {
            peers.add(peer);
            return this;
        }

        public Config build() {
            if (anInterface == null) throw new IllegalArgumentException("Config has no interface");
            return new Config(this);
        }
    }
}
