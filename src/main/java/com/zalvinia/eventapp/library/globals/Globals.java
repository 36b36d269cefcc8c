/*
 * Holds process-wide shared objects in static fields. init builds the preferences, a greenDAO
 * session over the "festival-db" database, the event bus, the Jackson mapper, the backend client
 * and the job manager, and configures Universal Image Loader's singleton. Most getters only return
 * a field, so calls made before init get null. init never sets the link map: it stays null until
 * setEventLinksToFragmentsMap is called, and EventAuxActivity reads it.
 */
package com.zalvinia.eventapp.library.globals;

import android.content.Context;

import com.zalvinia.eventapp.library.dao_entities_gen.DaoMaster;
import com.zalvinia.eventapp.library.dao_entities_gen.DaoSession;
import com.zalvinia.eventapp.library.helpers.EventJobManager;
import com.zalvinia.eventapp.library.navigation.EventLinksToFragmentsMap;
import com.zalvinia.eventapp.library.networking.EventBackend;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;
import io.realm.Realm;

/**
 * The library's shared objects, set up once by the application.
 */
public class Globals {
    private static Context sContext;
    private static Preferences sPreferences;
    private static DaoSession sDaoSession;
    private static EventBus sEventBus;
    private static ObjectMapper sJSONMapper;
    private static EventBackend sWebRequestsEngine;
    private static EventJobManager sEventJobManager;
    private static EventLinksToFragmentsMap sEventLinksToFragmentsMap;

    public static void init(Context context) {
        // The application context is kept so the static fields never hold on to an activity.
        sContext = context.getApplicationContext();
        sPreferences = new Preferences(sContext);
        // AirBuddyApp calls init from Application.onCreate, so the database file is opened or
        // created there on the main thread.
        sDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(sContext, "festival-db", null).getWritableDatabase())
                .newSession();
        sEventBus = new EventBus();
        sJSONMapper = new ObjectMapper();
        sWebRequestsEngine = new EventBackend();
        // Needs sContext, which is why it comes after that field is set.
        sEventJobManager = new EventJobManager(sContext);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(sContext));
    }

    public static Context getContext() {
        return sContext;
    }

    public static Preferences getPreferences() {
        return sPreferences;
    }

    public static DaoSession getDaoSession() {
        return sDaoSession;
    }

    /**
     * Every caller gets its own instance and closes it when done with its objects.
     */
    public static Realm getUserContentRealm() {
        // Opens the default Realm for this thread on each call; BaseFragment pairs this with close
        // in onDestroy.
        return Realm.getInstance(sContext);
    }

    public static EventBus getEventBus() {
        return sEventBus;
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public static ObjectMapper getJSONMapper() {
        return sJSONMapper;
    }

    public static EventBackend getWebRequestsEngine() {
        return sWebRequestsEngine;
    }

    public static EventJobManager getEventJobManager() {
        return sEventJobManager;
    }

    public static EventLinksToFragmentsMap getEventLinksToFragmentsMap() {
        return sEventLinksToFragmentsMap;
    }

    public static void setEventLinksToFragmentsMap(EventLinksToFragmentsMap eventLinksToFragmentsMap) {
        // Must be called before EventAuxActivity starts, because that activity reads the map with
        // no null check.
        sEventLinksToFragmentsMap = eventLinksToFragmentsMap;
    }
}
