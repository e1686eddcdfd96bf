/*
 * Lists the protocols, each with a string value. getByValue maps a string back to a constant, and
 * getEntries gives the cached list that ProtocolHelper reads.
 */
package app.vpn.api;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum VpnProtocol {
    Auto("AUTO"),
    Reality("VLESS");

    private static final EnumEntries<VpnProtocol> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Holds a ProtocolHelper instance, whose only method is static, so this instance carries no
     * state.
     */
    @NotNull
    public static final ProtocolHelper Companion = new ProtocolHelper();

    @NotNull
    public final String value;

    VpnProtocol(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<VpnProtocol> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    /** The constant whose value matches, ignoring case; Auto when none does. */
    @NotNull
    public static VpnProtocol getByValue(String value) {
        // Matching ignores case, so "vless" yields Reality, while a null or unknown argument
        // matches nothing and falls through to Auto.
        for (VpnProtocol protocol : values()) {
            if (protocol.value.equalsIgnoreCase(value)) {
                return protocol;
            }
        }
        return Auto;
    }
}
