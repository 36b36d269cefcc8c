package com.zalvinia.eventapp.airbuddy_apps_library.fragments.news;

import com.zalvinia.eventapp.library.modules.BaseFragment;

/**
 * The news route; the link map only names it, so it opens empty.
 */
public class AirBuddyNewsFragment extends BaseFragment {
}
