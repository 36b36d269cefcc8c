/*
 * Parses a link into a route, a data descriptor and a configuration descriptor. It looks up the
 * route's fragment class in the link map from Globals and adds that fragment, with both
 * descriptors as its arguments, as the activity's content. Without a link it uses the map's
 * default fragment and builds "info/" plus the default data key only to get the descriptors.
 */
package com.zalvinia.eventapp.library.modules;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.navigation.EventLinksToFragmentsMap;

/**
 * Shows the fragment of its "navigate_to" link, "route/data descriptor?configuration descriptor";
 * without a link, the main screen.
 */
public class EventAuxActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState != null) {
            // Adding the fragment again here would stack a second copy over the restored one.
            return;
        }

        EventLinksToFragmentsMap linksMap = Globals.getEventLinksToFragmentsMap();
        String link = getIntent().getStringExtra("navigate_to");
        Class<? extends Fragment> fragmentClass = null;
        if (link == null) {
            fragmentClass = linksMap.getDefaultFragment();
            link = "info/" + linksMap.getDefaultDataKey();
        }

        int query = link.indexOf('?');
        String path = query < 0 ? link : link.substring(0, query);
        int slash = path.indexOf('/');
        if (fragmentClass == null) {
            // A route missing from the map leaves fragmentClass null, and getName below then
            // throws.
            fragmentClass = linksMap.getLinksToFragmentsMap().get(slash < 0 ? path : path.substring(0, slash));
        }

        Bundle arguments = new Bundle();
        // A link without a slash gets a null data descriptor.
        arguments.putString(BaseFragment.DATA_DESCRIPTOR, slash < 0 ? null : path.substring(slash + 1));
        arguments.putString(BaseFragment.CONFIGURATION_DESCRIPTOR, query < 0 ? null : link.substring(query + 1));

        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, Fragment.instantiate(this, fragmentClass.getName(), arguments))
                .commit();
    }
}
