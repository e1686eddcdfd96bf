// Stand-in for the native proxy core and tun2socks that V2RayVpnService runs (no registry serves
// either): it takes the core's config and the tunnel's descriptor and reports whether it runs.
// It moves no traffic.
package proxycore;

import java.io.FileDescriptor;

public final class ProxyCore {
    private volatile boolean running;

    public void start(String config, FileDescriptor tun) {
        if (config == null || config.isEmpty() || tun == null || !tun.valid()) {
            throw new IllegalArgumentException("The core needs a config and an open tunnel");
        }
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
