package com.zalvinia.eventapp.airbuddy_apps_library.fragments.collecttrash;

import com.zalvinia.eventapp.library.modules.BaseFragment;

/**
 * The recycle-and-win route; the link map only names it, so it opens empty.
 */
public class CollectTrashFragment extends BaseFragment {
}
