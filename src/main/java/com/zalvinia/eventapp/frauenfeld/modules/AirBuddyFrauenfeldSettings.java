/*
 * Settings screen for this event app. It fills the library settings fragment's container with
 * three rows in a fixed order: the GCM switch, language choice and app version.
 */
package com.zalvinia.eventapp.frauenfeld.modules;

import android.widget.LinearLayout;

import com.zalvinia.eventapp.library.modules.settings.SettingsFragment;
import com.zalvinia.eventapp.library.modules.settings.settings.AppVersionSetting;
import com.zalvinia.eventapp.library.modules.settings.settings.GcmSwitcherSetting;
import com.zalvinia.eventapp.library.modules.settings.settings.LanguageSetting;

public class AirBuddyFrauenfeldSettings extends SettingsFragment
{

    /**
     * Each setting object builds its view against the container and is then added to it. The add
     * order is the display order within the LinearLayout, so reordering these blocks reorders the
     * screen.
     */
    @Override
    public void addSettings(LinearLayout mSettingContainer)
    {
        GcmSwitcherSetting gcmSwitcherSetting = new GcmSwitcherSetting(getActivity(), mSettingContainer);
        mSettingContainer.addView(gcmSwitcherSetting.getView());

        LanguageSetting languageSetting = new LanguageSetting(getActivity(), mSettingContainer);
        mSettingContainer.addView(languageSetting.getView());

        AppVersionSetting appVersionSetting = new AppVersionSetting(getActivity(), mSettingContainer);
        mSettingContainer.addView(appVersionSetting.getView());
    }
}
