/*
 * Forms one row of the settings screen. getView stacks a medium-styled title from getTitle over
 * the view inflated from getXMLResourceId, lets initializeSetting bind that view, and then applies
 * the app typeface to every text view in the row. Subclasses supply the three abstract methods;
 * the root passed in is used only while inflating.
 */
package com.zalvinia.eventapp.library.modules.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvinia.eventapp.library.globals.Utils;

/**
 * One row of the settings screen: its title over its own view.
 */
public abstract class Setting {
    private final Activity mActivity;
    private final ViewGroup mRoot;

    public Setting(Activity activity, ViewGroup root) {
        mActivity = activity;
        mRoot = root;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public abstract int getXMLResourceId();

    public abstract String getTitle();

    /**
     * Binds the view inflated from getXMLResourceId().
     */
    public abstract void initializeSetting(View view);

    public View getView() {
        LinearLayout view = new LinearLayout(mActivity);
        view.setOrientation(LinearLayout.VERTICAL);

        TextView titleTV = new TextView(mActivity);
        titleTV.setText(getTitle());
        titleTV.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);
        view.addView(titleTV);

        // With attachToRoot false the root only supplies layout parameters; the view goes into
        // this row, not into the root.
        View settingView = mActivity.getLayoutInflater().inflate(getXMLResourceId(), mRoot, false);
        initializeSetting(settingView);
        view.addView(settingView);

        // Runs after binding, so text views set up in initializeSetting get the typeface too,
        // keeping the title's style.
        Utils.updateFonts(view);
        return view;
    }
}
