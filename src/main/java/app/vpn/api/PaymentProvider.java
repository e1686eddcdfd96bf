/*
 * Enumerates four providers, each carrying a fixed uppercase string returned by getValue.
 * getEntries gives a cached list of all four.
 */
package app.vpn.api;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PaymentProvider {
    Currency("YOOKASSA"),
    IntlCurrency("STRIPE"),
    CryptoCurrency("HELEKET"),
    GoogleCurrency("GOOGLE");

    /**
     * Built once from values() when the class initializes, and getEntries returns this same list
     * on every call.
     */
    private static final EnumEntries<PaymentProvider> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    PaymentProvider(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<PaymentProvider> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
