/*
 * Maps navigation link keys to the fragment classes that show them in this event app, and supplies
 * the default data key. An instance is registered with Globals when the app starts. The table is
 * built once in a static initializer and handed out read-only, so every caller shares the same
 * map.
 */
package com.zalvinia.eventapp.frauenfeld;

import android.support.v4.app.Fragment;

import com.zalvinia.eventapp.airbuddy_apps_library.fragments.bestlive.BestLiveFragment;
import com.zalvinia.eventapp.airbuddy_apps_library.fragments.collecttrash.CollectTrashFragment;
import com.zalvinia.eventapp.airbuddy_apps_library.fragments.info.AirBuddyInfoFragment;
import com.zalvinia.eventapp.airbuddy_apps_library.fragments.map.AirBuddyMapFragment;
import com.zalvinia.eventapp.airbuddy_apps_library.fragments.news.AirBuddyNewsFragment;
import com.zalvinia.eventapp.airbuddy_apps_library.fragments.program.AirBuddyProgramDetailsFragment;
import com.zalvinia.eventapp.airbuddy_apps_library.fragments.program.AirBuddyProgramFragment;
import com.zalvinia.eventapp.frauenfeld.modules.AirBuddyFrauenfeldSettings;
import com.zalvinia.eventapp.frauenfeld.modules.cleantent.CleanTentFragment;
import com.zalvinia.eventapp.library.modules.htmlviewer.WebHtmlViewerFragment;
import com.zalvinia.eventapp.library.modules.photo_gallery.PhotoDetailsFragment;
import com.zalvinia.eventapp.library.modules.photo_gallery.PhotoGalleryFragment;
import com.zalvinia.eventapp.library.modules.survey.SurveyFragment;
import com.zalvinia.eventapp.library.modules.video_gallery.VideoGalleryFragment;
import com.zalvinia.eventapp.library.navigation.EventLinksToFragmentsMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AirBuddyFrauenfeldLinksToFragmentsMap implements EventLinksToFragmentsMap
{

    /**
     * Shared by all instances. It is filled once at class load and never changed afterwards.
     */
    private static final Map<String, Class<? extends Fragment>> VIEWS_MAP;

    static
    {
        // Entries go into a mutable HashMap first and are wrapped only after all are in. Callers
        // of getLinksToFragmentsMap therefore get a view where put or remove throws
        // UnsupportedOperationException.
        Map<String, Class<? extends Fragment>> aMap = new HashMap<>();

        // Keys are matched exactly, and a second put with an existing key would replace the
        // earlier class. Singular and plural keys differ: "photos" opens the gallery, "photo" the
        // details of one picture.
        aMap.put("info", AirBuddyInfoFragment.class);
        aMap.put("program", AirBuddyProgramFragment.class);
        aMap.put("settings", AirBuddyFrauenfeldSettings.class);
        aMap.put("web", WebHtmlViewerFragment.class);
        aMap.put("map", AirBuddyMapFragment.class);
        aMap.put("program_details", AirBuddyProgramDetailsFragment.class);
        aMap.put("news", AirBuddyNewsFragment.class);
        aMap.put("photos", PhotoGalleryFragment.class);
        aMap.put("photo", PhotoDetailsFragment.class);
        aMap.put("videos", VideoGalleryFragment.class);
        aMap.put("bestlive", BestLiveFragment.class);
        aMap.put("survey", SurveyFragment.class);
        // "cleantent" opens this app's own fragment, while "recycleandwin" uses the shared
        // library's collect-trash screen.
        aMap.put("cleantent", CleanTentFragment.class);
        aMap.put("recycleandwin", CollectTrashFragment.class);

        VIEWS_MAP = Collections.unmodifiableMap(aMap);
    }

    @Override
    public Map<String, Class<? extends Fragment>> getLinksToFragmentsMap()
    {
        return VIEWS_MAP;
    }

    @Override
    public Class<? extends Fragment> getDefaultFragment()
    {
        // No fragment class is offered as the default.
        return null;
    }


    @Override
    public String getDefaultDataKey()
    {
        // The fixed data key "infos" is spelled differently from the "info" link key in the map
        // above.
        return "infos";
    }


}
