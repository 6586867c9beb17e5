/*
 * Stores small app values in a private SharedPreferences file named littleGame through one shared
 * instance. init must run before anything else, since each method opens the preferences from the
 * saved context. Writes use apply, so they show in memory at once and reach disk later.
 */
package com.example.littleGame.model;

import android.content.Context;
import android.content.SharedPreferences;

// The app's SharedPreferences
public class PersistenceData {
    private static final PersistenceData instance = new PersistenceData();
    private Context context;

    public static PersistenceData getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton holds no
        // Activity.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("littleGame", Context.MODE_PRIVATE);
    }

    // Seconds since 1970 when this app id was first asked for on this device
    public String getMiniGameInstallTime(String appId) {
        String key = "install_time_" + appId;
        String time = prefs().getString(key, null);
        if (time == null) {
            // The first call fixes the value: a call at 12,345 ms stores "12", and later calls
            // return "12".
            time = String.valueOf(System.currentTimeMillis() / 1000);
            prefs().edit().putString(key, time).apply();
        }
        return time;
    }

    public void updateAppUseTime(int seconds) {
        // Read, add and write are separate steps: adding 30 to a stored 100 stores 130.
        prefs().edit().putLong("app_use_time", getAppUseTime() + seconds).apply();
    }

    public long getAppUseTime() {
        return prefs().getLong("app_use_time", 0);
    }

    public void setNavigateList(String json) {
        prefs().edit().putString("navigate_list", json).apply();
    }

    public String getNavigateList() {
        return prefs().getString("navigate_list", null);
    }
}
