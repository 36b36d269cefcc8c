/*
 * Application entry point: after the shared AirBuddyApp setup, it starts Crashlytics and the
 * Twitter kit through Fabric. It then installs this event's link-to-fragment table in Globals so
 * navigation can resolve link keys.
 */
package com.zalvinia.eventapp.frauenfeld;

import com.zalvinia.eventapp.airbuddy_apps_library.AirBuddyApp;
import com.zalvinia.eventapp.library.globals.Globals;
import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

public class FrauenfeldAirBuddyApp extends AirBuddyApp
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        TwitterAuthConfig authConfig = new TwitterAuthConfig("YOUR_TWITTER_KEY", "YOUR_TWITTER_SECRET");
        Fabric.with(this, new Crashlytics(), new Twitter(authConfig));

        // Application.onCreate runs before any activity is created, so navigation resolves links
        // through this table from the first screen on.
        Globals.setEventLinksToFragmentsMap(new AirBuddyFrauenfeldLinksToFragmentsMap());
    }
}
