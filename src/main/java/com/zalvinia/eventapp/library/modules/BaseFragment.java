/*
 * Base of every routed screen. It reads the data and configuration descriptors that
 * EventAuxActivity puts into the fragment arguments, and holds a Realm for user content from
 * onCreate to onDestroy. Subclasses can fill a settings object's public fields from the
 * configuration descriptor by reflection.
 */
package com.zalvinia.eventapp.library.modules;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalvinia.eventapp.library.globals.Globals;

import io.realm.Realm;

import java.lang.reflect.Field;

/**
 * A screen opened by a navigation link: "route/data descriptor?configuration descriptor".
 */
public class BaseFragment extends Fragment {
    public static final String DATA_DESCRIPTOR = "data_descriptor";
    public static final String CONFIGURATION_DESCRIPTOR = "configuration_descriptor";

    /**
     * Valid only between onCreate and onDestroy, and only on the thread that opened it.
     */
    protected Realm mUserContentRealm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserContentRealm = Globals.getUserContentRealm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mUserContentRealm.close();
    }

    public String getDataDescriptor() {
        // Null when there are no arguments, and also for a link with no slash, for which
        // EventAuxActivity stores null.
        return getArguments() == null ? null : getArguments().getString(DATA_DESCRIPTOR);
    }

    public String getConfigurationDescriptor() {
        return getArguments() == null ? null : getArguments().getString(CONFIGURATION_DESCRIPTOR);
    }

    /**
     * Sets the configuration's public fields from "name=value&..."; names it has no field for are
     * skipped.
     */
    protected void readConfigurationFromDescriptor(String descriptor, Object configuration) {
        if (descriptor == null) {
            return;
        }
        for (String pair : descriptor.split("&")) {
            // The limit of 2 keeps later '=' in the value, so "title=a=b" gives "a=b"; a pair
            // without '=' gets the value "".
            String[] nameAndValue = pair.split("=", 2);
            String value = nameAndValue.length > 1 ? nameAndValue[1] : "";
            try {
                // getField finds only public fields, including inherited ones.
                Field field = configuration.getClass().getField(nameAndValue[0]);
                Class<?> type = field.getType();
                if (type == Boolean.class || type == boolean.class) {
                    // Only "true", in any case, gives true; an empty value gives false.
                    field.set(configuration, Boolean.valueOf(value));
                } else if (type == Integer.class || type == int.class) {
                    // A non-numeric value throws NumberFormatException, which the catch below does
                    // not handle; fields of other types can only take a String.
                    field.set(configuration, Integer.valueOf(value));
                } else {
                    field.set(configuration, value);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Not a setting of this screen.
            }
        }
    }
}
