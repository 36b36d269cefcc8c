/*
 * Settings row titled by the SETTINGS_APP_VERSION string, whose layout settings_app_version must
 * contain a TextView with id app_version_tv. The row fills that view with the versionName that
 * PackageManager reports for the app's own package.
 */
package com.zalvinia.eventapp.library.modules.settings.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvinia.eventapp.library.R;
import com.zalvinia.eventapp.library.modules.settings.Setting;

/**
 * Shows the app's version name.
 */
public class AppVersionSetting extends Setting {

    public AppVersionSetting(Activity activity, ViewGroup root) {
        super(activity, root);
    }

    @Override
    public int getXMLResourceId() {
        return R.layout.settings_app_version;
    }

    @Override
    public String getTitle() {
        return getActivity().getResources().getString(R.string.SETTINGS_APP_VERSION);
    }

    @Override
    public void initializeSetting(View view) {
        // The cast relies on app_version_tv being a TextView in that layout.
        TextView versionTV = (TextView) view.findViewById(R.id.app_version_tv);
        try {
            versionTV.setText(getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package name should not fail, so the checked exception
            // becomes an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
