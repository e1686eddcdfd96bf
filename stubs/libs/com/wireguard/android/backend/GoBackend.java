// Stand-in for the WireGuard tunnel library's GoBackend (com.wireguard.android:tunnel, not served):
// records which tunnel is up; no native code, no packets.
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.config.Config;

import java.util.Collections;
import java.util.Set;

public final class GoBackend {
    private Tunnel currentTunnel;

    public GoBackend(Context context) {}

    public Set<String> getRunningTunnelNames() {
        return currentTunnel == null ? Collections.emptySet() : Collections.singleton(currentTunnel.getName());
    }

    public Tunnel.State getState(Tunnel tunnel) {
        return tunnel == currentTunnel ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    public Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State original = getState(tunnel);
        if (state == Tunnel.State.UP) {
            if (config == null && original != Tunnel.State.UP) throw new IllegalStateException("No config for tunnel " + tunnel.getName());
            // A second tunnel just replaces the current one; the real GoBackend first takes the
            // old tunnel down and reports DOWN to it.
            currentTunnel = tunnel;
        } else if (tunnel == currentTunnel) {
            currentTunnel = null;
        }
        if (state != original) tunnel.onStateChange(state);
        return state;
    }

    public static class VpnService extends android.net.VpnService {}
}
