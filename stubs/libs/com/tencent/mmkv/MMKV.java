// Stand-in for MMKV (com.tencent:mmkv: served, but its native library exists only for Android
// ABIs): each id is kept in the application's SharedPreferences file "mmkv_<id>", so values
// persist and every MMKV object of one id sees the same store.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;
    private static Context context;
    private final SharedPreferences store;

    private MMKV(SharedPreferences store) {
        this.store = store;
    }

    public static String initialize(Context context) {
        MMKV.context = context.getApplicationContext();
        return context.getFilesDir() + "/mmkv";
    }

    public static void setLogLevel(MMKVLogLevel level) {}

    /**
     * The mode is ignored, so unlike MMKV no store is shared across processes.
     */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (context == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return new MMKV(context.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, String value) {
        return store.edit().putString(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return store.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return store.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, Set<String> value) {
        return store.edit().putStringSet(key, value).commit();
    }

    /**
     * A key stored as another type throws ClassCastException here, from SharedPreferences; MMKV
     * does not throw.
     */
    public boolean decodeBool(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    public String decodeString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    // MMKV is also a SharedPreferences; RoutingSettingsFragment reads its rules this way.
    public String getString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public Set<String> decodeStringSet(String key) {
        Set<String> value = store.getStringSet(key, null);
        return value == null ? null : new HashSet<>(value);
    }

    public void clearAll() {
        store.edit().clear().commit();
    }
}
