/*
 * Builds a plain list of the titles of the InfoEntry rows whose dataKey equals the fragment's data
 * descriptor, querying the greenDAO session on each view creation. Tapping a row starts
 * EventAuxActivity with that entry's link as its "navigate_to" extra, so the link's route chooses
 * the next screen.
 */
package com.zalvinia.eventapp.airbuddy_apps_library.fragments.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvinia.eventapp.library.dao_entities_gen.InfoEntry;
import com.zalvinia.eventapp.library.dao_entities_gen.InfoEntryDao;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.modules.BaseFragment;
import com.zalvinia.eventapp.library.modules.EventAuxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the info entries of the data key in the data descriptor; each opens its link.
 */
public class AirBuddyInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is final so the click listener reads the same entries the adapter was built
        // from.
        final List<InfoEntry> entries = Globals.getDaoSession().getInfoEntryDao().queryBuilder()
                .where(InfoEntryDao.Properties.DataKey.eq(getDataDescriptor()))
                .list();
        List<String> titles = new ArrayList<>();
        // Titles are added in query order, so a list position is also the index into entries.
        for (InfoEntry entry : entries) {
            titles.add(entry.getTitle());
        }

        ListView entriesLV = new ListView(getActivity());
        entriesLV.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        entriesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EventAuxActivity.class);
                // EventAuxActivity parses this as route/data descriptor?configuration descriptor.
                intent.putExtra("navigate_to", entries.get(position).getLink());
                startActivity(intent);
            }
        });
        return entriesLV;
    }
}
