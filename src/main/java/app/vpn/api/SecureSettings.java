/*
 * Keeps the session's strings in the private "secure_settings" file and writes each one with
 * apply, which changes the in-memory values at once and saves to disk in the background. Getters
 * give null for unset strings except where a fallback is set: the protocol falls back to
 * VpnProtocol.Auto, the location to an empty Location and the language to the device's.
 * Subscription and Location are stored as JSON through DataSerializer. Traffic works on the same
 * preferences object, so clearAll wipes its counters with the rest.
 */
package app.vpn.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import app.json.DataSerializer;

import com.lanriza.vpn.models.Location;

import java.util.Locale;

import model.Subscription;

/**
 * The signed-in session: one private preferences file, read raw by some screens under the keys
 * below.
 */
public class SecureSettings {
    public final SharedPreferences preferences;
    private final Context context;

    /**
     * Instances are cheap and may be made per request, as ApiClient does; all of them read and
     * write the one file opened by this name.
     */
    public SecureSettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("secure_settings", Context.MODE_PRIVATE);
    }

    /** The API endpoint the user picked, "" when none. */
    public static String getPoint(Context context) {
        // This reads the default preferences, not the session file, so clearAll leaves the
        // endpoint in place.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("api", "");
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public SharedPreferences preferences() {
        return preferences;
    }

    /** Wipes the session. */
    public void clearAll() {
        // Removes every key here, the traffic counters and connection status included; the device
        // id is not stored here, so it is unchanged.
        preferences.edit().clear().apply();
    }

    /**
     * A null value removes the key, as putString does with null, so setUser(null) makes getUser
     * return null again.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getUser() {
        return preferences.getString("user", null);
    }

    public void setUser(String user) {
        put("user", user);
    }

    public String getToken() {
        return preferences.getString("token", null);
    }

    public String getAccessToken() {
        return getToken();
    }

    public String getActivationCode() {
        return preferences.getString("key", null);
    }

    /** The device's own id (HWID), which the server keys the device's account to. */
    public String getDeviceId() {
        // Read from the system on each call rather than kept in the file.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public Subscription getSubscription() {
        String json = preferences.getString("data", null);
        // Null while the "data" key is unset.
        return json == null ? null : DataSerializer.fromJson(json, Subscription.class);
    }

    public Location getLocation() {
        String json = preferences.getString("location", null);
        // An unset location yields a fresh empty Location rather than null.
        return json == null ? new Location() : DataSerializer.fromJson(json, Location.class);
    }

    public void setLocation(Location location) {
        put("location", DataSerializer.toJson(location));
    }

    public String getProtocol() {
        return preferences.getString("protocol", VpnProtocol.Auto.getValue());
    }

    public void setProtocol(String protocol) {
        put("protocol", protocol);
    }

    public void setConfig(String config) {
        put("config", config);
    }

    public void setHost(String host) {
        put("host", host);
    }

    public boolean getConnectionStatus() {
        return preferences.getBoolean("connectionStatus", false);
    }

    public void setConnectionStatus(boolean connected) {
        preferences.edit().putBoolean("connectionStatus", connected).apply();
    }

    public void setConnected(boolean connected) {
        setConnectionStatus(connected);
    }

    public String getLanguage() {
        return preferences.getString("language", null);
    }

    public void setLanguage(String language) {
        put("language", language);
    }

    /** The stored language, else the device's. */
    public String getLanguageOrDefault() {
        String language = getLanguage();
        // For example, with nothing stored on a device set to English, this gives "en".
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    public Traffic getTraffic() {
        // Each call wraps the same preferences in a new Traffic; nothing is cached, so reads see
        // the latest writes.
        return new Traffic(preferences);
    }

    /** Traffic figures from the server; each write is stored at once. */
    public static final class Traffic {
        private final SharedPreferences preferences;

        Traffic(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        private void put(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }

        public int getFreeTraffic() {
            return preferences.getInt("freeTraffic", 0);
        }

        public void setFreeTraffic(int value) {
            put("freeTraffic", value);
        }

        public int getPremiumTraffic() {
            return preferences.getInt("premiumTraffic", 0);
        }

        public void setPremiumTraffic(int value) {
            put("premiumTraffic", value);
        }

        public int getTotalTraffic() {
            return preferences.getInt("totalTraffic", 0);
        }

        public void setTotalTraffic(int value) {
            put("totalTraffic", value);
        }
    }
}
