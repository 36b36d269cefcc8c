package com.zalvinia.eventapp.library.modules.photo_gallery;

import com.zalvinia.eventapp.library.modules.BaseFragment;

/**
 * The photo gallery route; the link map only names it, so it opens empty.
 */
public class PhotoGalleryFragment extends BaseFragment {
}
