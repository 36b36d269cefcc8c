/*
 * Settings row with a Switch, gcm_switch, bound to the boolean preference under GCM_ENABLED. It
 * shows the stored value, which is false when never set, and stores each toggle at once through
 * Preferences.
 */
package com.zalvinia.eventapp.library.modules.settings.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zalvinia.eventapp.library.R;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.modules.settings.Setting;

/**
 * Turns push messages on or off; the choice is kept in the preferences.
 */
public class GcmSwitcherSetting extends Setting {
    /**
     * Public so other code can read the same flag through Preferences.
     */
    public static final String GCM_ENABLED = "gcm_enabled";

    public GcmSwitcherSetting(Activity activity, ViewGroup root) {
        super(activity, root);
    }

    @Override
    public int getXMLResourceId() {
        return R.layout.settings_gcm_switcher;
    }

    @Override
    public String getTitle() {
        return getActivity().getResources().getString(R.string.SETTINGS_PUSH);
    }

    @Override
    public void initializeSetting(View view) {
        Switch gcmSwitch = (Switch) view.findViewById(R.id.gcm_switch);
        // The state is set before the listener is attached, so showing the stored value does not
        // write it back.
        gcmSwitch.setChecked(Globals.getPreferences().getBooleanValueOrFalseForKey(GCM_ENABLED));
        gcmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored with apply, so the flag changes in memory at once and reaches the disk
                // asynchronously.
                Globals.getPreferences().storeBooleanValueForKey(GCM_ENABLED, isChecked);
            }
        });
    }
}
