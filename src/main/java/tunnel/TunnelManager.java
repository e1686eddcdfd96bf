package tunnel;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;

/**
 * Holds the WireGuard backend and the app's one tunnel, shared by every WgVpnService instance.
 */
public final class TunnelManager {
    /**
     * Created eagerly, so every caller shares one backend field and one tunnel object per process.
     */
    private static final TunnelManager INSTANCE = new TunnelManager();

    public GoBackend backend;

    /**
     * Any name or state change has to go through this one object; changes reported back are
     * ignored.
     */
    private final Tunnel tunnel = new Tunnel() {
        @Override
        public String getName() {
            return "lanriza";
        }

        @Override
        public void onStateChange(Tunnel.State newState) {
        }
    };

    public static TunnelManager getInstance() {
        return INSTANCE;
    }

    public Tunnel getTunnel() {
        return tunnel;
    }
}
