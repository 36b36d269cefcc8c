/*
 * Provides the language page of the settings screen: a single-choice list of the festival's
 * languages, each named in the currently selected language, with the current preference checked.
 * Tapping a language that is not selected saves it in the preferences and passes a configuration
 * with the new locale to the Application. It then starts the Splash activity and finishes the
 * current one.
 */
package com.zalvinia.eventapp.library.modules.settings.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.zalvinia.eventapp.library.R;
import com.zalvinia.eventapp.library.dao_entities_gen.Language;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.globals.Utils;
import com.zalvinia.eventapp.library.modules.Splash;
import com.zalvinia.eventapp.library.modules.settings.Setting;

import java.util.List;
import java.util.Locale;

public class LanguageSetting extends Setting {

    private ListView mLanguagesLV;
    private List<Language> mLanguages;
    /**
     * Language code read from the preferences. Rows compare against it to decide which one is
     * checked and to ignore taps on the language already chosen.
     */
    private String mSelectedLanguage;
    /**
     * Locale in which every row writes its language's display name.
     */
    private Locale mSelectedLocale;

    public LanguageSetting(Activity activity, ViewGroup root) {
        super(activity, root);
    }

    @Override
    public int getXMLResourceId() {
        return R.layout.settings_language;
    }

    @Override
    public String getTitle() {
        return getActivity().getResources().getString(R.string.SETTINGS_LANGUAGE);
    }

    @Override
    public void initializeSetting(View view) {

        mLanguagesLV = (ListView) view.findViewById(R.id.languages_lv);
        mLanguagesLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLanguages = Utils.getFestival().getLanguages();
        mSelectedLanguage = Globals.getPreferences().getLanguage();
        mSelectedLocale = new Locale(mSelectedLanguage);

        mLanguagesLV.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mLanguages.size();
            }

            @Override
            public Language getItem(int i) {
                return mLanguages.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The row position doubles as the item id.
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {

                final String language = getItem(i).getLanguage();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // A new row is inflated on every call and the passed-in view is never reused, so
                // the check state and the click listener are set fresh each time.
                view = inflater.inflate(R.layout.settings_language_item, viewGroup, false);
                CheckedTextView languageTV = (CheckedTextView) view.findViewById(R.id.language_name_tv);

                // Names the row's language in the selected locale; for example, the code de shown
                // while en is selected reads German.
                languageTV.setText(new Locale(language).getDisplayLanguage(mSelectedLocale));

                if (language.equals(mSelectedLanguage)) {
                    languageTV.setChecked(true);
                } else {
                    languageTV.setChecked(false);
                }

                languageTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the language already selected does nothing, so no restart
                        // happens.
                        if (!mSelectedLanguage.equals(language)) {
                            mSelectedLanguage = language;
                            mSelectedLocale = new Locale(mSelectedLanguage);
                            Globals.getPreferences().setLanguage(language);

                            // The new configuration carries only the locale, read back from the
                            // preference that was just written.
                            Configuration config = new Configuration();
                            config.locale = new Locale(Globals.getPreferences().getLanguage());
                            getActivity().getApplication().onConfigurationChanged(config);

                            // Starting Splash and finishing this activity rebuilds the screens, so
                            // their text is loaded again under the new locale.
                            final Intent intent = new Intent(getActivity(), Splash.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });

                Utils.updateFonts(view);

                return view;
            }
        });
    }
}
