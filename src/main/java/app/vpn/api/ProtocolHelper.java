/*
 * Returns the last declared VpnProtocol. With Auto and Reality declared, the entry count is 2, so
 * index 1 gives Reality; an empty enum would throw here.
 */
package app.vpn.api;

import kotlin.enums.EnumEntries;

public final class ProtocolHelper {

    public static VpnProtocol lastProtocol() {
        EnumEntries<VpnProtocol> protocolValues = VpnProtocol.getEntries();
        int protocolSize = protocolValues.toArray(new VpnProtocol[0]).length;
        return VpnProtocol.getEntries().get(protocolSize - 1);
    }
}
