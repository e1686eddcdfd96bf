package app.ui2;

import com.lanriza.vpn.models.Location;

// Item de sistema; a opção define se é gratuito, pago ou nenhum dos dois
public final class SystemLocation extends Location {
    public SystemLocation(int option) {
        // Starts with Location's defaults; the id and flags are set below.
        super();
        setId("SYSTEM_ITEM");
        // Option 1 gives neither free nor paid, 2 gives paid only, and any other value gives free.
        switch (option) {
            case 1:
                setFree(false);
                setPaid(false);
                break;
            case 2:
                setFree(false);
                setPaid(true);
                break;
            default:
                setFree(true);
                setPaid(false);
        }
    }
}
