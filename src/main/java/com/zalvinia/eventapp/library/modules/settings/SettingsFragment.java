/*
 * Builds a fresh vertical LinearLayout on each view creation, hands it to addSettings for the
 * subclass to fill, and returns it as the fragment's view.
 */
package com.zalvinia.eventapp.library.modules.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvinia.eventapp.library.modules.BaseFragment;

/**
 * The settings screen: a column that the app fills with its settings' views.
 */
public abstract class SettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout settingContainer = new LinearLayout(getActivity());
        settingContainer.setOrientation(LinearLayout.VERTICAL);
        addSettings(settingContainer);
        return settingContainer;
    }

    /**
     * Called once per onCreateView with the empty column; rows are typically added from a
     * Setting's getView.
     */
    public abstract void addSettings(LinearLayout mSettingContainer);
}
