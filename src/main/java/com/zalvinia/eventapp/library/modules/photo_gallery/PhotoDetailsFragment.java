package com.zalvinia.eventapp.library.modules.photo_gallery;

import com.zalvinia.eventapp.library.modules.BaseFragment;

/**
 * The photo route; the link map only names it, so it opens empty.
 */
public class PhotoDetailsFragment extends BaseFragment {
}
