package com.zalvinia.eventapp.airbuddy_apps_library;

import android.app.Application;
import android.content.res.Configuration;
import android.os.StrictMode;

import com.zalvinia.eventapp.library.globals.Globals;

import java.util.Locale;

/**
 * Base application of the festival apps: sets up the library's globals once per process and keeps
 * the app's resources in the language stored in the preferences.
 */
public class AirBuddyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Globals.init(this);
        applyLanguage();

        // The camera is handed a file:// Uri for the photo, which the default policy refuses.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * The stored language wins over the one a configuration brings, so a language picked in the
     * settings stays when the system's configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyLanguage();
    }

    private void applyLanguage() {
        Locale locale = new Locale(Globals.getPreferences().getLanguage());
        Locale.setDefault(locale);

        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
