package com.zalvinia.eventapp.airbuddy_apps_library.fragments.map;

import com.zalvinia.eventapp.library.modules.BaseFragment;

/**
 * The map route; the link map only names it, so it opens empty.
 */
public class AirBuddyMapFragment extends BaseFragment {
}
