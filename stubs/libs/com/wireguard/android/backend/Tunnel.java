// Stand-in for the WireGuard tunnel library's Tunnel (com.wireguard.android:tunnel, not served).
package com.wireguard.android.backend;

public interface Tunnel {
    /**
     * No TOGGLE state, unlike the library.
     */
    enum State { DOWN, UP }

    String getName();

    void onStateChange(State newState);
}
