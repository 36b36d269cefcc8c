/*
 * Robolectric tests of app start and link navigation. The first checks that mSplash runs with this
 * event's app class and links map, finishes after starting EventAuxActivity, and that the list
 * there shows the two bundled entries and passes the clicked entry's link as navigate_to. The
 * second opens a link with a "?" part and checks that CleanTentFragment gets the two parts
 * separately.
 */
package com.zalvinia.eventapp.frauenfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvinia.eventapp.frauenfeld.modules.cleantent.CleanTentFragment;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.modules.EventAuxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartAndNavigationTest extends AppTestBase {

    @Test
    public void splashOpensTheMainScreenWithTheBundledInfoEntries() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FrauenfeldAirBuddyApp);
        assertTrue(Globals.getEventLinksToFragmentsMap() instanceof AirBuddyFrauenfeldLinksToFragmentsMap);
        assertEquals(EventAuxActivity.class.getName(), mMainScreen.getComponent().getClassName());
        assertTrue(mSplash.isFinishing());

        EventAuxActivity activity = Robolectric.buildActivity(EventAuxActivity.class, mMainScreen).setup().get();
        ListView infos = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, infos.getAdapter().getCount());
        assertEquals("Clean Tent", infos.getAdapter().getItem(0));
        assertEquals("Settings", infos.getAdapter().getItem(1));

        // Clicking position 0, "Clean Tent", starts an activity with navigate_to
        // "cleantent/cleantent".
        infos.performItemClick(null, 0, 0);
        assertEquals("cleantent/cleantent", shadowOf(activity).getNextStartedActivity().getStringExtra("navigate_to"));
    }

    @Test
    public void aLinkHandsItsDataAndConfigurationToItsFragment() {
        EventAuxActivity activity = open("cleantent/cleantent?finalize=true");

        // For "cleantent/cleantent?finalize=true" the fragment gets "cleantent" as its data
        // descriptor and the text after "?", "finalize=true", as its configuration.
        CleanTentFragment fragment = (CleanTentFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("cleantent", fragment.getDataDescriptor());
        assertEquals("finalize=true", fragment.getConfigurationDescriptor());
        // The survey is still open: only the configuration makes the screen expired.
        assertEquals(activity.getString(R.string.CLEANTENT_EXPIRED_TITLE),
                ((TextView) activity.findViewById(R.id.title_text_tv)).getText().toString());
    }
}
