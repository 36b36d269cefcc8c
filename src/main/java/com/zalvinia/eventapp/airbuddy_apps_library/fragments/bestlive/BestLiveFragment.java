package com.zalvinia.eventapp.airbuddy_apps_library.fragments.bestlive;

import com.zalvinia.eventapp.library.modules.BaseFragment;

/**
 * The best-live route; the link map only names it, so it opens empty.
 */
public class BestLiveFragment extends BaseFragment {
}
