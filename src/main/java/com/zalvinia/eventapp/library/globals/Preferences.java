/*
 * Wraps the private SharedPreferences file "airbuddy", which holds boolean flags that default to
 * false, the language code and the device id. Writes use apply, so they reach the disk
 * asynchronously while reads through the same preferences see them at once.
 */
package com.zalvinia.eventapp.library.globals;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

/**
 * The app's stored settings and flags.
 */
public class Preferences {
    private final SharedPreferences mPreferences;

    public Preferences(Context context) {
        mPreferences = context.getSharedPreferences("airbuddy", Context.MODE_PRIVATE);
    }

    /**
     * An id made on first use that names this installation to the backend.
     */
    public static String getDeviceId() {
        // Static, so it reaches the instance through Globals; Globals.init must have run first.
        SharedPreferences preferences = Globals.getPreferences().mPreferences;
        String deviceId = preferences.getString("device_id", null);
        // Only the first call, or the first after the app's data is cleared, makes and stores a
        // random UUID; later calls return the stored one.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    public boolean getBooleanValueOrFalseForKey(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void storeBooleanValueForKey(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The picked language, else the device's.
     */
    public String getLanguage() {
        // When no language is stored, the default is read again on each call; AirBuddyApp then
        // sets the default Locale to that same code.
        return mPreferences.getString("language", Locale.getDefault().getLanguage());
    }

    public void setLanguage(String language) {
        mPreferences.edit().putString("language", language).apply();
    }
}
