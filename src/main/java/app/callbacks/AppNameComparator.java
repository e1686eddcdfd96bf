/*
 * Orders AppInfo objects by app name using the supplied Collator's locale rules rather than raw
 * character codes.
 */
package app.callbacks;

import com.lanriza.vpn.v2ray.models.AppInfo;

import java.text.Collator;
import java.util.Comparator;

public final class AppNameComparator implements Comparator {
    public final Collator collator;

    public AppNameComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        String str;
        String str2;
        // Both arguments are cast to AppInfo, so any other type throws ClassCastException.
        str = ((AppInfo) obj).getAppName();
        str2 = ((AppInfo) obj2).getAppName();
        return this.collator.compare((Object) str, (Object) str2);
    }
}
