// Stand-in for the WireGuard tunnel library's Interface (com.wireguard.android:tunnel, not served):
// parses and keeps the [Interface] values; a bad value throws IllegalArgumentException.
package com.wireguard.config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class Interface {
    private final List<String> addresses, dnsServers;
    private final byte[] privateKey;

    private Interface(Builder builder) {
        addresses = builder.addresses;
        dnsServers = builder.dnsServers;
        privateKey = builder.privateKey;
    }

    /** An IP literal, never looked up by name. */
    static InetAddress parseAddress(String text) {
        String s = text.trim();
        boolean v4 = s.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
        if (!v4 && !s.matches("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) throw new IllegalArgumentException("Not an IP address: " + text);
        try {
            return InetAddress.getByName(s);
        } catch (Exception e) {
            throw new IllegalArgumentException("Not an IP address: " + text, e);
        }
    }

    /** A comma-separated list of address/prefix, the prefix at most the address's bit length. */
    static List<String> parseNetworks(CharSequence text) {
        List<String> networks = new ArrayList<>();
        for (String part : text.toString().split(",")) {
            String[] split = part.trim().split("/", 2);
            int bits = parseAddress(split[0]).getAddress().length * 8;
            int prefix = split.length > 1 ? Integer.parseInt(split[1].trim()) : bits;
            if (prefix < 0 || prefix > bits) throw new IllegalArgumentException("Bad prefix: " + part);
            networks.add(split[0].trim() + "/" + prefix);
        }
        return networks;
    }

    /** A base64 key of 32 bytes. */
    static byte[] parseKey(String text) {
        // Java's basic decoder also takes 43 characters with the final '=' left off, while the
        // library's Key.fromBase64 wants exactly 44 characters ending in '='.
        byte[] key = Base64.getDecoder().decode(text.trim());
        if (key.length != 32) throw new IllegalArgumentException("Key is not 32 bytes: " + text);
        return key;
    }

    /**
     * Bad input throws IllegalArgumentException here, where the library's builder methods throw
     * its checked BadConfigException.
     */
    public static final class Builder {
        private List<String> addresses = new ArrayList<>(), dnsServers = new ArrayList<>();
        private byte[] privateKey;

        public Builder parseAddresses(CharSequence text) {
            addresses = parseNetworks(text);
            return this;
        }

        public Builder parseDnsServers(CharSequence text) {
            dnsServers = new ArrayList<>();
            for (String part : text.toString().split(",")) dnsServers.add(parseAddress(part).getHostAddress());
            return this;
        }

        public Builder parsePrivateKey(String text) {
            privateKey = parseKey(text);
            return this;
        }

        public Interface build() {
            if (privateKey == null) throw new IllegalArgumentException("Interface has no private key");
            return new Interface(this);
        }
    }
}
