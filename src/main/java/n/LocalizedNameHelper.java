package n;

import android.content.Context;

/**
 * Names the Java settings screen shows: its context reads the localized names, and formatPoint
 * turns a stored API endpoint into the host the user typed.
 */
public final class LocalizedNameHelper {

    public final Context context;

    public LocalizedNameHelper(Context context) {
        this.context = context;
    }

    /** "https://host/api/", as ApiUrlConsumer stores it, becomes "host". */
    public static String formatPoint(String point) {
        return point.replace("https://", "").replace("/api/", "");
    }
}
