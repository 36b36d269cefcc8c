/*
 * Robolectric tests of the settings screen, opened as open("settings") in an EventAuxActivity. The
 * helpers reach views by child index: rowsOf takes the first child of the content view, which
 * holds one row per setting, and each row has its label at child 0 and its control at child 1. The
 * tests check the row order and the push switch. They then check that picking another language
 * stores it, applies its locale and restarts through Splash, while picking the current one changes
 * nothing.
 */
package com.zalvinia.eventapp.frauenfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.modules.EventAuxActivity;
import com.zalvinia.eventapp.library.modules.Splash;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestBase {

    @Test
    public void theScreenShowsPushLanguageAndVersionInThatOrder() {
        ViewGroup rows = rowsOf(open("settings"));
        assertEquals(3, rows.getChildCount());
        assertEquals("Push messages", textOf(rows, 0, 0));
        Switch push = (Switch) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        assertFalse(push.isChecked());
        push.performClick();
        // Clicking the unchecked switch stores true under gcm_enabled.
        assertTrue(Globals.getPreferences().getBooleanValueOrFalseForKey("gcm_enabled"));

        assertEquals("Language", textOf(rows, 1, 0));
        assertEquals(3, languagesOf(rows).getCount());
        // English at position 1 is checked because "en" is the current language, as the third
        // test's assertion shows.
        assertTrue(languageRow(rows, 1).isChecked());
        assertEquals("English", languageRow(rows, 1).getText().toString());

        assertEquals("App version", textOf(rows, 2, 0));
        assertEquals("1.0", textOf(rows, 2, 1));
    }

    @Test
    public void anotherLanguageIsStoredAppliedAndRestartsTheApp() {
        EventAuxActivity settings = open("settings");
        // Position 0 is German: the test then expects "de" stored and Locale.GERMAN as the app
        // configuration's first locale.
        languageRow(rowsOf(settings), 0).performClick();

        assertEquals("de", Globals.getPreferences().getLanguage());
        assertEquals(Locale.GERMAN, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        assertEquals(Splash.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theCurrentLanguagePickedChangesNothing() {
        EventAuxActivity settings = open("settings");
        languageRow(rowsOf(settings), 1).performClick();

        assertEquals("en", Globals.getPreferences().getLanguage());
        // No activity is started and the screen stays open, since the language stays "en".
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    private static ViewGroup rowsOf(EventAuxActivity settings) {
        return (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String textOf(ViewGroup rows, int row, int child) {
        return ((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(child)).getText().toString();
    }

    private static ListView languagesOf(ViewGroup rows) {
        return (ListView) ((ViewGroup) rows.getChildAt(1)).getChildAt(1);
    }

    private static CheckedTextView languageRow(ViewGroup rows, int position) {
        ListView languages = languagesOf(rows);
        // Builds the row with no recycled view, so its text and checked state come straight from
        // the adapter for that position.
        return (CheckedTextView) languages.getAdapter().getView(position, null, languages);
    }
}
