package com.zalvinia.eventapp.airbuddy_apps_library.fragments.program;

import com.zalvinia.eventapp.library.modules.BaseFragment;

/**
 * The program details route; the link map only names it, so it opens empty.
 */
public class AirBuddyProgramDetailsFragment extends BaseFragment {
}
