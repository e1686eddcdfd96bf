// Stand-in for the native proxy core and tun2socks that V2RayVpnService runs (no registry serves
// either): it takes the core's JSON config and the tunnel's descriptor, refuses a config it cannot
// run (text that is not JSON, no outbound, a rule whose outboundTag names no outbound), keeps the
// config while it runs and reports whether it runs. It moves no traffic.
package proxycore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileDescriptor;
import java.util.HashSet;
import java.util.Set;

public final class ProxyCore {
    private volatile String config;

    public void start(String config, FileDescriptor tun) {
        if (tun == null || !tun.valid()) {
            throw new IllegalArgumentException("The core needs an open tunnel");
        }
        JsonObject root;
        try {
            root = JsonParser.parseString(config).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("The config is not a JSON object", e);
        }
        JsonArray outbounds = root.has("outbounds") ? root.getAsJsonArray("outbounds") : new JsonArray();
        if (outbounds.isEmpty()) {
            throw new IllegalArgumentException("The config has no outbound");
        }
        Set<String> tags = new HashSet<>();
        for (JsonElement outbound : outbounds) {
            JsonElement tag = outbound.getAsJsonObject().get("tag");
            if (tag != null) tags.add(tag.getAsString());
        }
        JsonObject routing = root.getAsJsonObject("routing");
        if (routing != null && routing.has("rules")) {
            for (JsonElement rule : routing.getAsJsonArray("rules")) {
                JsonElement tag = rule.getAsJsonObject().get("outboundTag");
                if (tag == null || !tags.contains(tag.getAsString())) {
                    throw new IllegalArgumentException("A rule names no outbound: " + rule);
                }
            }
        }
        this.config = config;
    }

    public void stop() {
        config = null;
    }

    public boolean isRunning() {
        return config != null;
    }

    /** The config it runs; null while stopped. */
    public String getConfig() {
        return config;
    }
}
