package com.zalvinia.eventapp.library.modules.video_gallery;

import com.zalvinia.eventapp.library.modules.BaseFragment;

/**
 * The video gallery route; the link map only names it, so it opens empty.
 */
public class VideoGalleryFragment extends BaseFragment {
}
