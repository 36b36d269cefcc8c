package com.zalvinia.eventapp.library.navigation;

import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * The app's routes: the first segment of a navigation link names the fragment that shows it.
 */
public interface EventLinksToFragmentsMap {

    Map<String, Class<? extends Fragment>> getLinksToFragmentsMap();

    /**
     * The main screen's fragment, or null for the "info" route.
     */
    Class<? extends Fragment> getDefaultFragment();

    /**
     * The data that the main screen shows.
     */
    String getDefaultDataKey();
}
